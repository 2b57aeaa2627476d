package unnamed;

import android.view.View;

/**
 * No call: the driver only asks the operator to invite the user (or for the phone number once
 * the invites are used up).
 */
public class InviteCallStrategy extends FragmentViewUpdater {

    public InviteCallStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.callBtn.setVisibility(View.GONE);
        booking.inviteCallHelper.showInvite(null);
    }
}
