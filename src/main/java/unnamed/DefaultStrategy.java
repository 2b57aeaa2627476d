package unnamed;

/**
 * Call allowed: the call button dials the user and the invite button invites through the operator.
 */
public class DefaultStrategy implements MessageHandler {

    protected final ReceivedTripFragment fragment;

    public DefaultStrategy(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.inviteCallHelper.showCall();
        booking.inviteCallHelper.showInvite(null);
    }
}
