package unnamed;

/**
 * A company API call whose request and answer are JSON; getName names the call.
 */
public abstract class JsonRequest<Request, Result> {
    public abstract String getName();
}
