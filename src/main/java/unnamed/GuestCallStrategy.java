package unnamed;

import android.view.View;

/**
 * A guest trip the driver made: the driver dials the guest's number; the operator is not asked.
 */
public class GuestCallStrategy implements MessageHandler {

    protected final ReceivedTripFragment fragment;

    public GuestCallStrategy(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(ReceivedTripFragment booking) {
        booking.callBtn.setVisibility(View.VISIBLE);
        booking.callBtn.setOnClickListener(v -> booking.callGuestNumber(booking.trip.phone));
        booking.inviteCallHelper.hideInvite();
    }
}
