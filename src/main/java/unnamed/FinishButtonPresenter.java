/*
 * Turns the trip fragment's meet-customer button into a finish button and reports the passenger
 * pick-up. The finish click closes the trip, with confirmation, only after
 * checkCatchedUserDistance passes. catchUser sends the trip id, the distance to the pickup
 * location and the current location, marks the trip as in progress, and navigates back.
 */
package unnamed;

public class FinishButtonPresenter implements PassengerActionListener {

    protected final ReceivedTripFragment fragment;

    public FinishButtonPresenter(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showFinishButton() {
        fragment.meetCustomerBtn.setOnClickListener(v -> {
            // A failed distance check ends the click with no further action.
            if (!fragment.checkCatchedUserDistance())
                return;
            fragment.closeWithConfirm();
        });
        fragment.meetCustomerBtn.setBackgroundResource(R.drawable.btn_passenger_finish_bkg);
    }

    @Override
    public void onStateChanged(InvitationResponse.Decision newState) {
    }

    @Override
    public boolean catchUser() {
        // The server hears of the pick-up, and the trip goes on with the passenger on board.
        Trip trip = fragment.trip;
        fragment.activity.sendTcpMessageNoCheck(new CatchPassengerRequest(trip.tripId,
                (float) AppContext.getInstance().getDistance(trip.fromAddress.location), AppContext.getInstance().currentLocation));
        trip.setDoing(fragment.activity);
        fragment.activity.getPresenter().navigateBack(true);
        return true;
    }
}
