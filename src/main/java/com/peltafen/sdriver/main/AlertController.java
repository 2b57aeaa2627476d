/*
 * Decides, from the server's state acks, whether the driver counts as working without the meter,
 * and runs the waiting-screen countdown. alertState is -1 while undecided, 0 when clear, 1 when
 * the latest ack was judged active and 2 once the countdown has expired. Value 2 is saved as the
 * clock-connection preference and restored at construction only if the app stopped recently.
 * applyUpdate sets the operator work mode only after repeated active evaluations. addListener
 * starts or resumes a countdown that ends in finishAlert, and stop resets both the countdown and
 * the state.
 */
package com.peltafen.sdriver.main;

import com.peltafen.sdriver.main.common.RequestCountdownTimer;
import com.peltafen.sdriver.main.common.TripStateAction;

import unnamed.AlertRequest;
import unnamed.UiUtils;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.ServerBlackBox;
import unnamed.BitOps;
import unnamed.UpdateStateAck;

public class AlertController {

    /**
     * Callbacks to the waiting screen: onStart receives the countdown length, onTick the time
     * left, and onExpire fires when finishAlert runs while the driver is waiting.
     */
    public interface AlertListener {
        void onTick(long tick);

        void onStart(long tick);

        void onExpire();

        void onMessage(Object o);
    }

    private RequestCountdownTimer countdown;
    private AlertListener listener;
    private final int MAX_FAILURES = 3;
    private final int MAX_REPEATS = 3;
    private final int DEFAULT_MODE = 1;

    private int failureCount = 0;
    private int repeatCount = 0;
    private MainActivity activity;
    private long lastTimestamp;
    private long lastAlertTime;
    public int alertState;
    private AppSettings.MeterConfig settings;

    public AlertController(MainActivity activity) {

        this.activity = activity;
        settings = AppSettings.getMeterConfig();
        // The saved state is restored only if the app stopped less than stopAppSec ago; for
        // example, with stopAppSec 60 and a stop 20 s ago it is kept, while after 90 s it is reset
        // to 0.
        if (System.currentTimeMillis() - AppPreferences.getDriverStopAppTime() < settings.stopAppSec * 1000) {
            alertState = AppPreferences.getClockConnection();
        } else {
            AppPreferences.setClockConnection(0);
            alertState = 0;
        }
        // A restored state 2 sets the operator work mode to 2 with notify set to false, so no
        // work-mode event goes out at startup.
        if (alertState == 2) {
            activity.getOperatorInfo().setWorkModeNotify(alertState, false);
        }
    }


    /**
     * Returns -1 for up to three acks in a row that have location status 0 while the server GPS is
     * invalid. After that, failureCount is pinned at MAX_FAILURES, and nothing here lowers it
     * again.
     */
    private int evaluateAlert(UpdateStateAck state) {

        if (failureCount < MAX_FAILURES && state.locationStatus == 0 && CommonUtils2.isInvalidLatLng(ServerBlackBox.getInstance().serverGps)) {
            failureCount++;
            return -1;
        }
        failureCount = MAX_FAILURES;

        // The result is 0 if the blackbox time is unset or lies more than windowSec away from the
        // server time; with windowSec 30, a 31000 ms gap gives 0.
        if (ServerBlackBox.getInstance().bbTime == 0 || (Math.abs(ServerBlackBox.getInstance().serverTime - ServerBlackBox.getInstance().bbTime)) > settings.windowSec * 1000) {
            return 0;
        }

        return !state.isAccepted() ? 0 : 1;
    }

    private boolean isBusy() {

        // The driver counts as busy whenever the current screen's controller is anything other
        // than WAITING.
        return activity.getCurrentFragment().getControllerId() != TripStateAction.WAITING.getCode();
    }

    private void finishAlert() {

        // While busy, the expiry is skipped entirely, so neither onExpire nor the stored state
        // changes.
        if (isBusy()) {
            return;
        }

        listener.onExpire();
        if (this.alertState != 2) {
            this.alertState = 2;
            AppPreferences.setClockConnection(this.alertState);
        }
    }

    private void notifyListener(Object o) {
        this.listener.onMessage(o);
    }

    private void startCountdown(long timeoutSec) {

        // Any earlier timer is cancelled first, so only one countdown is ever running.
        cancelCountdown();

        this.listener.onStart(timeoutSec);

        countdown = new RequestCountdownTimer(TripStateAction.WAITING.getCode(), timeoutSec, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A countdown that finds the driver busy cancels itself without ticking, so
                // onFinish and finishAlert are not reached on that run.
                if (isBusy()) {
                    cancelCountdown();
                } else {
                    AlertController.this.listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {

                AlertController.this.finishAlert();
            }
        };

        countdown.start();
    }

    public void stop() {

        // Clearing lastTimestamp makes the next addListener start a full-length countdown instead
        // of resuming an old one.
        lastTimestamp = 0;
        cancelCountdown();
        clearAlert();
    }

    /**
     * Whether the driver is taken to be working without the meter (state 1 or 2).
     */
    public static class State {
        public boolean active;
    }

    public State getState() {
        State state = new State();
        state.active = alertState > 0;
        return state;
    }

    public AppSettings.MeterConfig getSettings() {
        return settings;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Keeps only one listener, replacing any earlier one. State 2, or a repeat interval of zero or
     * less, expires at once. Otherwise the countdown resumes from lastTimestamp: with
     * repeatIntervalSec 60 and lastTimestamp set 45 s ago, it runs for 15000 ms, while after 70 s
     * it expires at once.
     */
    public void addListener(AlertListener listener) {

        this.listener = listener;

        if (this.alertState == 2) {
            finishAlert();
            return;
        }

        int seconds = settings.repeatIntervalSec;
        if (seconds > 0) {
            long millis = seconds * 1000;
            if (lastTimestamp > 0) {
                long elapsed = System.currentTimeMillis() - lastTimestamp;
                if (elapsed >= millis) {
                    finishAlert();
                } else {
                    millis -= elapsed;
                    startCountdown(millis);
                }
            } else {
                this.lastTimestamp = System.currentTimeMillis();
                // The first start records the time here, so a listener added later resumes the
                // same countdown instead of restarting it.
                startCountdown(millis);
            }
        } else {
            finishAlert();
        }
    }

    /**
     * Does nothing without a network connection; the report's timestamp is the server time in
     * milliseconds divided by 1000.
     */
    public void reportAlert(int alertState1, UpdateStateAck state) {

        if (!BlackboxStatusManager.isNetworkConnected()) {
            return;
        }

        ServerBlackBox cache = ServerBlackBox.getInstance();

        AlertRequest request = new AlertRequest(alertState1);
        request.latitude = state.latitude;
        request.locationStatus = state.locationStatus;
        request.longitude = state.longitude;
        request.speed = state.speed;
        request.deviceId = UiUtils.getDeviceId(activity);
        request.timestampSec = cache.serverTime / 1000;
        request.reportMode = settings.reportMode;

        this.activity.getTcpConnection().sendMessage(request);
    }


    private void clearAlert() {

        // The preference is also checked, so a stored non-zero value is reset even when the field
        // already reads 0.
        if (this.alertState != 0 || AppPreferences.getClockConnection() != 0) {
            this.alertState = 0;
            AppPreferences.setClockConnection(this.alertState);
        }
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    private void cancelCountdown() {

        if (countdown != null) {
            countdown.cancel();
        }
        countdown = null;
    }

    public void applyUpdate(UpdateStateAck state) {

        if (activity.isBlackBoxConnected()) {
            return;
        }

        if (settings.alertMode != DEFAULT_MODE) {
            return;
        }

        // ignore events arriving less than 3 seconds apart
        if (this.lastAlertTime != 0 && ServerBlackBox.getInstance().serverTime - lastAlertTime < 3000) {
            return;
        }

        this.lastAlertTime = ServerBlackBox.getInstance().serverTime;
        boolean driverInRange = BitOps.hasFlag(state.flags, 16);

        // alertState is overwritten here even on the paths that return early below, so a -1 or a
        // not-yet-counted 1 is visible through getState.
        this.alertState = evaluateAlert(state);
        if (alertState == -1) {
            return;
        }

        // Three active evaluations in a row only add to repeatCount; the fourth one in a row and
        // any later ones reach the work-mode update, and any non-active result resets the count.
        if (alertState == 1) {
            if (this.repeatCount < MAX_REPEATS) {
                repeatCount++;
                return;
            }
        } else {
            repeatCount = 0;
        }

        activity.getOperatorInfo().setWorkMode((alertState == 1 ? 2 : 0));

        // A report goes to the server only when bit 16 of the ack's flags disagrees with the local
        // result, for example bit clear while alertState is 1.
        if (!CommonUtils2.isEqualBoolean(driverInRange, alertState == 1)) {
            reportAlert(alertState, state);
        }
    }
}
