package unnamed;

public class FinishButtonPresenter implements PassengerActionListener {

    protected final ReceivedTripFragment fragment;

    public FinishButtonPresenter(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showFinishButton() {
        fragment.meetCustomerBtn.setOnClickListener(v -> {
            // Closing goes ahead only when the distance check passes. Otherwise the click does
            // nothing here.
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
        // Back is always consumed after navigation is requested.
        fragment.activity.getPresenter().navigateBack(true);
        return true;
    }
}
