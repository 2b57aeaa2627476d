/*
 * Received-trip screen that alerts the driver once per trip when the vehicle is near the pickup
 * point, then turns on the call and invite actions. Its view updater hides the call button and the
 * kept user layout on each event.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.sdriver.main.common.DriverOption;

public class VehicleNearFragment extends ReceivedTripFragment {

    private boolean nearAlertShown;

    public static VehicleNearFragment createWithFlags(boolean cancelled, boolean timeout) {
        VehicleNearFragment fragment = new VehicleNearFragment();
        fragment.setArguments(ReceivedTripFragment.createArguments(cancelled, timeout));
        return fragment;
    }

    @Override
    public void beforeInit(View root) {
        super.beforeInit(root);
        // Starts as already shown when the trip has NOTICE_DRIVER_GONE set, so reopening the
        // screen does not alert again.
        nearAlertShown = trip.isOptionEnabled(DriverOption.NOTICE_DRIVER_GONE);
    }

    @Override
    protected void sendDriverGoneNotice() {
        // The superclass notice is sent on every call; the alert below fires only the first time.
        super.sendDriverGoneNotice();
        if (nearAlertShown) return;
        nearAlertShown = true;
        activity.dismissAlerts();
        showVehicleNearAlert();
        ConfirmDialog.show(activity, R.string.received_alert_vehicle_near_from_address);
        trip.setOption(DriverOption.ASK_PHONE, true);
        enableCallAndInvite();
    }

    protected void showVehicleNearAlert() {
        // Plays a three-second, non-looping alert with the near-pickup sound and vibration.
        new AlertHelper.AlertOptions()
                .setDurationSeconds(3)
                .setVibratePattern(new long[]{0L, 3000L, 1000L})
                .setRingtoneResId(R.raw.xe_gan_den_diem)
                .setLooping(false)
                .play(activity);
    }

    /**
     * Class xử lý các sự kiện hiển thị trên Layout
     */
    @Override
    public MessageHandler createCallStrategy() {
        return new NearViewUpdater(this);
    }

    private class NearViewUpdater extends FragmentViewUpdater {

        public NearViewUpdater(ReceivedTripFragment fragment) {
            super(fragment);
        }

        @Override
        public void onEvent(ReceivedTripFragment fragment) {
            UiUtils.hideViews(callBtn, keepUserLayout);
        }
    }
}
