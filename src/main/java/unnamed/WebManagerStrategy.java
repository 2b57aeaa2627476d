package unnamed;

/**
 * A trip booked through the web manager: the operator holds the user's contact, so the driver
 * invites through the operator.
 */
public class WebManagerStrategy extends InviteCallStrategy {

    public WebManagerStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }
}
