package unnamed;

/**
 * The meet-customer button asks the driver to confirm the user caught in a dialog first.
 */
public class ShowCatchedPresenter implements PassengerActionListener {

    protected final ReceivedTripFragment fragment;

    public ShowCatchedPresenter(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showFinishButton() {
        fragment.meetCustomerBtn.setOnClickListener(v -> {
            if (!fragment.checkCatchedUserDistance())
                return;
            // The dialog's positive button goes on through confirmExit to catchUser.
            fragment.activity.showAppDialog(fragment.createCatchedAlert(R.string.trip_confirm_alert_catched_user));
        });
        fragment.meetCustomerBtn.setBackgroundResource(R.drawable.btn_passenger_finish_bkg);
    }

    @Override
    public boolean catchUser() {
        fragment.activity.getPresenter().setUserCaught(true);
        return true;
    }

    @Override
    public void onStateChanged(InvitationResponse.Decision decision) {
    }
}
