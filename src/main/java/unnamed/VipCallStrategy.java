package unnamed;

/**
 * VIP user: the call button shows the user's phone number and dials it; no invite.
 */
public class VipCallStrategy extends DefaultStrategy {

    public VipCallStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.inviteCallHelper.showCall();
        booking.setCallButtonText(booking.trip.phone);
        booking.inviteCallHelper.hideInvite();
    }
}
