package unnamed;

import android.view.View;

/**
 * Invite first; once the invite limit is reached the call button is shown.
 */
public class InviteAndCallStrategy implements MessageHandler {

    protected final ReceivedTripFragment fragment;

    public InviteAndCallStrategy(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.callBtn.setVisibility(View.GONE);
        booking.inviteCallHelper.showInvite(() -> booking.inviteCallHelper.showCall());
    }
}
