/*
 * Countdown bound to the WAIT_OPR_CONFIRM trip state code that waits for the network before
 * opening the trip confirm dialog. Each tick, while the screen's trip still matches, it stops and
 * shows the dialog as soon as a connection exists; if the trip no longer matches it simply stops.
 * When time runs out it hides the loading indicator and, for a still-matching trip with no
 * connection, shows a no-server toast.
 */
package unnamed;

import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.common.RequestCountdownTimer;
import com.peltafen.sdriver.main.common.TripStateAction;

public class ConfirmTripTimer extends RequestCountdownTimer {

    private final TripConfirmFragment confirmScreen;

    public ConfirmTripTimer(TripConfirmFragment confirmScreen, long millisInFuture, long countDownInterval) {
        super(TripStateAction.WAIT_OPR_CONFIRM.getCode(), millisInFuture, countDownInterval);
        this.confirmScreen = confirmScreen;
    }

    @Override
    public void onFinish() {
        LoadingDialogHelper.hideLoading(confirmScreen.activity);
        // The loading indicator is hidden before this check, so it disappears even when the trip
        // has changed.
        if (!matches(confirmScreen.trip)) {
            return;
        }
        if (!BlackboxStatusManager.isNetworkConnected()) {
            ToastUtil.showToastNoBackground(confirmScreen.activity, R.string.no_connected_server);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (matches(confirmScreen.trip)) {
            LogHelper.logDebug("doConfirmTripMessage: thực hiện trong TimeoutConfirmTrip");
            if (BlackboxStatusManager.isNetworkConnected()) {
                cancel();
                confirmScreen.showConfirmDialog();
            }
        } else {
            cancel();
        }
    }

}
