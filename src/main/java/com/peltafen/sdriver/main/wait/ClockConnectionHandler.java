/*
 * Raises, updates or clears the CLOCK_CONNECTION alert on the wait screen as the clock's
 * connection state changes. onConnectionStatus is the entry point. An online state stops the trip
 * helper and clears the alert. An offline state shows a full-screen lock alert, registers this
 * object as a listener on the trip helper, or clears the alert, depending on flags 1 and 2 of the
 * state. Once registered, the helper's callbacks drive a countdown: onStart posts the first timer
 * message, onTick rewrites the top alert's text, and onExpire switches to the lock alert.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.AlertController;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.alert.AlertItem;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BitOps;
import unnamed.ClockConnectionListener;
import unnamed.ClockStatus;

/**
 * chịu trách nhiệm xử lý hiển thị thông tin liên quan đến đồng hồ
 */
public class ClockConnectionHandler implements ClockConnectionListener, AlertController.AlertListener {

    private TripWaitFragment waitFragment;
    private MainActivity activity;
    private AppSettings.Profile settings;

    ClockConnectionHandler(TripWaitFragment fragment) {
        this.waitFragment = fragment;
        this.activity = fragment.getMainActivity();
        this.settings = AppSettings.getProfile();
    }

    private void showNotReceiveTripAlert(int state) {
        showClockAlert(R.string.wait_alert_not_receive_trip_not_connect_clock);
    }

    private void registerClockListener(int state) {
        // Registration happens only while the trip helper reports an active state.
        if (activity.getTripHelper().getState().active) {
            activity.getTripHelper().addListener(this);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Only the top alert is rewritten, and only when its priority ordinal matches
        // CLOCK_CONNECTION, so any other alert on top hides the countdown; seconds are truncated,
        // e.g. 4999 ms shows 4.
        AlertItem currentAlert = waitFragment.alertLayout.getTopItem();
        if (currentAlert != null) {
            if (currentAlert.priority.ordinal() == TripWaitFlag.CLOCK_CONNECTION.ordinal()) {
                currentAlert.data = activity.getString(R.string.wait_alert_not_receive_trip_not_connect_clock_timer, millisUntilFinished / 1000);
                waitFragment.showAlertWithFlag(currentAlert, false);
            }
        }
    }

    @Override
    public void onStart(long fluctuationTolerationTimeMillis) {
        onMessage(activity.getString(R.string.wait_alert_not_receive_trip_not_connect_clock_timer, (fluctuationTolerationTimeMillis / 1000)));
    }

    @Override
    public void onExpire() {
        showClockAlert(R.string.wait_alert_not_receive_trip_not_connect_clock);
    }

    @Override
    public void onMessage(Object message) {
        AlertItem alertItem = new AlertItem(TripWaitFlag.CLOCK_CONNECTION, message);
        alertItem.clickListener = (view) -> waitFragment.callPayment();
        waitFragment.alertLayout.show(alertItem);
    }

    /**
     * hiển thị message có ưu tiên toàn màn hình tại màn chờ
     *
     * @param message: nội dung thông báo
     */
    public void showClockAlert(Object message) {
        // Unlike onMessage, this goes through showLockAlert, so the message takes the full-screen
        // slot; tapping either kind calls payment.
        AlertItem alertItem = new AlertItem(TripWaitFlag.CLOCK_CONNECTION, message);
        alertItem.clickListener = (view) -> waitFragment.callPayment();
        waitFragment.showLockAlert(alertItem);
    }

    @Override
    public void onConnectionStatus(int state) {
        if (ClockStatus.isOnline(state)) {
            // đã kết nối
            activity.getTripHelper().stop();
            // xoá alert nếu đang hiển thị
            waitFragment.clearAlert(TripWaitFlag.CLOCK_CONNECTION);
        } else {
            activity.refreshClockState();

            // The flags are tested in order, so a state with both flags set shows the alert and
            // never registers the listener; with neither flag set, the alert is cleared.
            if (BitOps.hasFlag(state, 1)) {
                // Returning here leaves any alert that is already shown in place.
                if (settings.ignoreClockConnection) {
                    return;
                }
                showNotReceiveTripAlert(state);
            } else if (BitOps.hasFlag(state, 2)) {
                registerClockListener(state);
            } else {
                waitFragment.clearAlert(TripWaitFlag.CLOCK_CONNECTION);
            }
        }
    }
}
