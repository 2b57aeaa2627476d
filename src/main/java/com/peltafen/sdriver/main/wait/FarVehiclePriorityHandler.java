/*
 * Turns far-vehicle check results into FAR_VEHICLE_PRIORITY alerts on the wait screen.
 * onFarVehicleResult maps an index to a WaitAlertType. NONE resets the vehicle monitor and clears
 * the alert. FAR_VEHICLE_BY_CLIENT either starts the monitor's busy timer with this handler as its
 * callback or shows the message at once. Other types show their message directly. While the timer
 * runs, onTick rewrites the top alert with the remaining seconds, and onFinish shows the finish
 * message and sets this flag false in the alert gate and the ready-block state.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.BlackboxStatusManager.WaitAlertType;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.FarVehicleChecker;
import com.peltafen.widget.alert.AlertItem;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.ConfirmDialog;

/**
 * Xử lý tình huống xe xa và hiển thị lên UI
 */
public class FarVehiclePriorityHandler implements FarVehicleChecker.FarVehicleCallback {
    private TripWaitFragment waitFragment;
    private MainActivity activity;
    protected AppSettings.Profile settings;

    public FarVehiclePriorityHandler(TripWaitFragment fragment) {
        this.waitFragment = fragment;
        this.activity = this.waitFragment.getMainActivity();
        this.settings = AppSettings.getProfile();
    }

    @Override
    public void onResult(Object messageId) {
        AlertItem alertItem = new AlertItem(TripWaitFlag.FAR_VEHICLE_PRIORITY, messageId);
        // Tapping the alert opens a confirm dialog carrying the same message object.
        alertItem.clickListener = (view) -> activity.showAppDialog(new ConfirmDialog(messageId));
        waitFragment.alertLayout.show(alertItem);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Updates only when the top item belongs to this flag; seconds are truncated, e.g. 12500
        // ms shows 12.
        AlertItem currentAlert = waitFragment.alertLayout.getTopItem();
        if (currentAlert != null) {
            if (currentAlert.priority.ordinal() == TripWaitFlag.FAR_VEHICLE_PRIORITY.ordinal()) {
                currentAlert.data = activity.getString(R.string.trip_wait_timer_far_car, millisUntilFinished / 1000);
                waitFragment.alertLayout.showItem(currentAlert, false);
            }
        }
    }

    @Override
    public void onFinish() {
        onResult(R.string.trip_wait_timer_finish_far_car);

        // These calls run after the finish message is shown and are the same pair the blackbox
        // branch of onFarVehicleResult makes.
        waitFragment.alertGate.setEnabled(TripWaitFlag.FAR_VEHICLE_PRIORITY, false);
        waitFragment.setReadyBlocked(TripWaitFlag.FAR_VEHICLE_PRIORITY, false);
    }

    public void onFarVehicleResult(int messageIndex) {
        // The integer is matched to a constant by its ordinal position in the enum.
        WaitAlertType type = CommonUtils2.fromOrdinal(WaitAlertType.class, messageIndex);
        if (type == WaitAlertType.NONE) {
            activity.getVehicleMonitor().reset();
            // xoá alert xe xa (có ưu tiên toàn màn hình)
            waitFragment.clearAlert(TripWaitFlag.FAR_VEHICLE_PRIORITY);
        } else if (type == WaitAlertType.FAR_VEHICLE_BY_CLIENT) {
            handleFarVehicleByClient(type);
        } else {
            AlertItem alertItem = new AlertItem(TripWaitFlag.FAR_VEHICLE_PRIORITY, type.getMessageRes());
            alertItem.clickListener = (view) -> activity.showAppDialog(new ConfirmDialog(type.getMessageRes()));
            waitFragment.alertLayout.show(alertItem);

            // A far vehicle reported by the blackbox keeps its alert visible. When the profile
            // does not lock it, the blackbox connection alert is cleared and this flag is set
            // false in both the gate and the ready-block state.
            if (type == WaitAlertType.FAR_VEHICLE_BY_BB && !settings.lockFarVehicleByBlackbox) {
                waitFragment.clearAlert(TripWaitFlag.BB_CONNECT_STATE);
                waitFragment.alertGate.setEnabled(alertItem.priority, false);
                waitFragment.setReadyBlocked(TripWaitFlag.FAR_VEHICLE_PRIORITY, false);
            }
        }
    }

    public void handleFarVehicleByClient(WaitAlertType lastWaitAlertType) {
        // When the monitor is busy, the result is deferred by handing this handler to the busy
        // timer; otherwise the message appears at once.
        if (activity.getVehicleMonitor().getConfig().busy) {
            // đăng ký nhận kết quả kiểm tra xe xa
            activity.getVehicleMonitor().getBusyTimer().start(this);
        } else {
            onResult(lastWaitAlertType.getMessageRes());
        }
    }
}
