package unnamed;

/**
 * Call allowed: the call button dials the user and the invite button invites through the operator.
 */
public class DefaultStrategy extends FragmentViewUpdater {

    public DefaultStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.inviteCallHelper.showCall();
        booking.inviteCallHelper.showInvite(null);
    }
}
