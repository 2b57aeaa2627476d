package unnamed;

import android.view.View;

/**
 * A guest trip the driver made: the driver dials the guest's number; the operator is not asked.
 */
public class GuestCallStrategy extends FragmentViewUpdater {

    public GuestCallStrategy(ReceivedTripFragment fragment) {
        super(fragment);
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.callBtn.setVisibility(View.VISIBLE);
        booking.callBtn.setOnClickListener(v -> booking.callGuestNumber(booking.trip.phone));
        booking.inviteCallHelper.hideInvite();
    }
}
