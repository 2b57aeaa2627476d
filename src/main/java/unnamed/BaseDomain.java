package unnamed;

/**
 * A named domain of the app's data: requests of type Req answered with Res.
 */
public abstract class BaseDomain<Req, Res> {
    public abstract String getDomainName();
}
