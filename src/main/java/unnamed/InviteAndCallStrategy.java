package unnamed;

import android.view.View;

/**
 * Invite first; once the invite limit is reached the call button is shown.
 */
public class InviteAndCallStrategy extends FragmentViewUpdater {

    public InviteAndCallStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.callBtn.setVisibility(View.GONE);
        booking.inviteCallHelper.showInvite(() -> booking.inviteCallHelper.showCall());
    }
}
