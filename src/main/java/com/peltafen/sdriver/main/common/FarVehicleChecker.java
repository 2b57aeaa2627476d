/*
 * Turns the distance between the device's current location and the position reported by
 * ServerBlackBox into a shared busy or idle state. The constructor restores or clears the saved
 * state, then picks a StatusHandler by config.mode. handlePacket passes each UpdateStateAck to
 * that handler, which ends in applyState and setBusyState; these update the static lastFarState
 * and notify the activity only when the value changes. WaitTimer is a separate countdown that runs
 * while the WAITING screen is shown and saves its own busy flag to AppPreferences. lastFarState is
 * static, so every instance and the static isBusy read the same value.
 */
package com.peltafen.sdriver.main.common;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.LogHelper;
import unnamed.Packet;
import unnamed.ServerBlackBox;
import unnamed.SphericalGeometry;
import unnamed.BitOps;
import unnamed.UpdateStateAck;

public class FarVehicleChecker {

    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 3;

    /**
     * Static and shared by all instances; -1 until a constructor sets it, and isBusy already
     * reports true for -1.
     */
    private static int lastFarState = -1;
    private WaitTimer busyTimer;
    /**
     * lostTime is in seconds; this holds it in milliseconds for comparison with server and
     * black-box timestamps.
     */
    private final long lostTimeMillis;
    private long lastCheckTime;
    private AppSettings.FarVehicleConfig config;
    private StatusHandler handler;
    private final int maxRetries = 3;
    /**
     * Counts the startup checks that found a location missing, compared against maxRetries in
     * checkFarVehicle.
     */
    private int startupCheckCount = 0;
    /**
     * Reset to 0 by every checkFarVehicle call and set only when the result is
     * FAR_VEHICLE_BY_CLIENT, so alerts send 0 for every other result.
     */
    public double farDistance = 0d;

    protected MainActivity activity;

    public FarVehicleChecker(MainActivity activity) {

        this.activity = activity;

        config = AppSettings.getFarVehicleConfig();
        log(config);

        // With keepStateTime 60, the saved state is restored if the app stopped less than 60000 ms
        // ago; otherwise the saved state is overwritten with idle.
        if (System.currentTimeMillis() - AppPreferences.getDriverStopAppTime() < config.keepStateTime*1000) {
            lastFarState = AppPreferences.getFarClientBusyState();
        } else {
            AppPreferences.setFarClientBusyState(STATE_IDLE);
            lastFarState = STATE_IDLE;
        }

        // Mode 1 copies the state from each ack, mode 2 runs the distance check, mode 3 ignores
        // acks, and any other value forces idle on every ack.
        switch (config.mode) {
            case 1:
                handler = new SimpleStatusHandler();
                break;
            case 2:
                handler = new FarVehicleStatusHandler();
                break;
            case 3:
                handler = new NoOpStatusHandler();
                break;
            default:
                handler = new StatusHandler();
                break;
        }

        log("this.mFarVehicleConfig.lostTime ==" + config.lostTime);

        // Multiplying by a long literal makes the product a long.
        this.lostTimeMillis = config.lostTime * 1000l;

        busyTimer = new WaitTimer();
    }

    /**
     * Base handler: every ack forces idle. Subclasses and updateState all reach setBusyState
     * through applyState.
     */
    private class StatusHandler {
        public StatusHandler() {
        }

        public void handle(UpdateStateAck ack) {
            FarVehicleResult lastFarResult = FarVehicleResult.NONE;
            applyState(STATE_IDLE);
        }

        public void applyState(int state) {
            setBusyState(state);
        }
    }

    private class SimpleStatusHandler extends StatusHandler {


        @Override
        public void handle(UpdateStateAck ack) {
            // Trusts the server's state as sent, with no local distance check.
            applyState(ack.state);
        }
    }

    /**
     * Acks never change the state here; only updateState does.
     */
    private class NoOpStatusHandler extends StatusHandler {


        @Override
        public void handle(UpdateStateAck ack) {
        }
    }

    /**
     * Throttles acks, and switches to busy only after a run of far results longer than farLimit.
     */
    private class FarVehicleStatusHandler extends StatusHandler {

        private final int farLimit = 3;

        private FarVehicleResult lastFarResult = FarVehicleResult.NONE;

        /**
         * Consecutive FAR_VEHICLE_BY_CLIENT results so far. The first three return early, and the
         * fourth in a row falls through and applies busy.
         */
        private int farCount = 0;

        private long lastRequestTime;

        public FarVehicleStatusHandler() {
        }

        @Override
        public void handle(UpdateStateAck ack) {

            // Acks less than 3000 ms of server time after the last processed one are dropped. The
            // first ack always passes because lastRequestTime starts at 0.
            if (lastRequestTime != 0) {
                if (ServerBlackBox.getInstance().serverTime - lastRequestTime < 3 * 1000) {
                    return;
                }
            }

            lastRequestTime = ServerBlackBox.getInstance().serverTime;

            // Flag 8 of the ack is read as the server's own far verdict.
            boolean isFarVehicleServer = BitOps.hasFlag(ack.flags, 8);
            boolean hasCurrentBook = activity.hasCurrentBook();

            int state = STATE_IDLE;

            // While there is a current booking, the state is left as it is and farCount is not
            // touched. The only effect is an alert with NONE and distance 0 when the server flag
            // is set.
            if (hasCurrentBook) {
                if (isFarVehicleServer)
                    MainHelpers.sendFarVehicleAlert(activity, FarVehicleResult.NONE.ordinal(),
                            0, config);
                return;
            }

            lastFarResult = checkFarVehicle();

            // During startup, while a location is still missing, neither the state nor farCount
            // changes.
            if (lastFarResult == FarVehicleResult.NO_VEHICLE_LOCATION_START_FIRST_APP) {
                return;
            }

            boolean isFarVehicleClient = (lastFarResult == FarVehicleResult.FAR_VEHICLE_BY_CLIENT);

            log("doAckUpdateStatusForFarVehicle isFarVehicleServer ==" + isFarVehicleServer + "; this."
                + "lastFarClientState ==" + lastFarResult + "; isFarVehicleClient ===" + isFarVehicleClient);

            if (isFarVehicleClient) {
                log("doAckUpdateStatusForFarVehicle số lượng xa xe ="+ farCount);
                if (farCount < farLimit) {
                    farCount++;
                    return;
                }
            } else {
                // Any result other than far breaks the run. The code below then applies idle.
                farCount = 0;
            }

            if (isFarVehicleClient) {
                state = STATE_BUSY;
            }

            applyState(state);

            log("doAckUpdateStatusForFarVehicle status ===" + isFarVehicleClient);

            // Sends an alert only when the client and server verdicts differ. An early return
            // during the far run sends none.
            if (!CommonUtils2.isEqualBoolean(isFarVehicleServer, isFarVehicleClient)) {
                MainHelpers.sendFarVehicleAlert(activity, lastFarResult.ordinal(),
                        (float) farDistance, config);
            }
        }
    }

    /**
     * Ordinals are sent to the server by sendFarVehicleAlert, so reordering the constants changes
     * the codes sent.
     */
    private enum FarVehicleResult {

        NONE, // khong xa xe

        NO_VEHICLE_LOCATION(), // k co vi tri lai xe

        NO_BB_SERVER_LOCATION, // ko co vi tri serverBB

        FAR_VEHICLE_BY_CLIENT, // xa xe theo khoang cach tinh tren client

        NO_BB_SERVER_TIME, // thoi gian khong dong bo thoi gian tai xe va BB

        NO_VEHICLE_LOCATION_START_FIRST_APP, // trường hợp lái xe bắt đầu mở app

    }

    /**
     * Checks run in this order: startup grace, device location, server location, timestamp skew,
     * then distance against a speed-dependent limit. The first check that fails sets the result.
     */
    private FarVehicleResult checkFarVehicle() {
        farDistance = 0;

        // At startup, counts 0 through 3 allow up to four calls that report START_FIRST_APP
        // instead of a missing-location result.
        if (startupCheckCount <= maxRetries) {
            log("checkFarVehicle countStartFirstApp ="+ startupCheckCount);
            if (CommonUtils2.isInvalidLatLng(AppContext.getInstance().currentLocation) || CommonUtils2.isInvalidLatLng(
                ServerBlackBox.getInstance().serverGps)) {
                startupCheckCount++;
                return FarVehicleResult.NO_VEHICLE_LOCATION_START_FIRST_APP;
            }
        }
        // Leaves the counter at maxRetries once this point is reached.
        startupCheckCount = maxRetries;

        // vi tri hien tai
        if (CommonUtils2.isInvalidLatLng(AppContext.getInstance().currentLocation)) {
            return FarVehicleResult.NO_VEHICLE_LOCATION;
        }

        if (CommonUtils2.isInvalidLatLng(ServerBlackBox.getInstance().serverGps)) {
            log("checkFarVehicle vị trí (0,0) ");
            return FarVehicleResult.NO_BB_SERVER_LOCATION;

        }

        log(("checkFarVehicle ServerBlackBox.getInstance().serverTime = "
            + ServerBlackBox.getInstance().serverTime));

        log(("checkFarVehicle ServerBlackBox.getInstance().bbTime = "
            + ServerBlackBox.getInstance().bbTime));

        // With lostTime 60, a server and black-box clock gap of 90000 ms exceeds 60000 and gives
        // NO_BB_SERVER_TIME. A bbTime of 0 gives the same result.
        if (ServerBlackBox.getInstance().bbTime == 0
            || (Math.abs(ServerBlackBox.getInstance().serverTime - ServerBlackBox.getInstance().bbTime)
            > lostTimeMillis)) {
            log("checkFarVehicle Thời gian mất tín hiệu lớn hơn " + lostTimeMillis);
            return FarVehicleResult.NO_BB_SERVER_TIME;
        }

        // distance between the server position and the current position
        double distance = SphericalGeometry.distanceMeters(ServerBlackBox.getInstance().serverGps,
            AppContext.getInstance().currentLocation);
        // A speed equal to slowMoveSpeed counts as slow. With slowMoveSpeed 5, bbSpeed 3,
        // slowMoveDistance 200 and a distance of 250, the result is far and farDistance becomes
        // 250.
        boolean isSlowMove = ServerBlackBox.getInstance().bbSpeed <= config.slowMoveSpeed;

        if ((isSlowMove && distance > config.slowMoveDistance)
            || (!isSlowMove && distance > config.fastMoveDistance)) {
            log("checkFarVehicle isSlowMove =" + isSlowMove
                + "; distance ==" + distance);
            farDistance = distance;
            return FarVehicleResult.FAR_VEHICLE_BY_CLIENT;
        }

        return FarVehicleResult.NONE;
    }

    /**
     * Deduplicates: event 26 reaches the activity only when the state actually changes.
     */
    private synchronized void setBusyState(int state) {
        if (lastFarState == state) {
            return;
        }

        lastFarState = state;

        activity.notifyEvent(26, state);
    }

    public static int getLastFarState() {
        return lastFarState;
    }

    /**
     * True for busy and also for the initial -1.
     */
    public static boolean isBusy() {
        return lastFarState != STATE_IDLE;
    }

    /**
     * Clears the stored check time, stops any countdown and saves idle for the timer. lastFarState
     * is not changed.
     */
    public void reset() {
        setLastCheckTime(0);
        if (busyTimer != null) {
            busyTimer.cancelTimer();
            busyTimer.resetBusy();
        }
    }

    public void processPacket(Packet packet) {
    }

    public void handlePacket(Packet packet) {
        // The packet's raw message must be an UpdateStateAck, or the cast throws
        // ClassCastException.
        handler.handle((UpdateStateAck) packet.getRawMessage());
    }


    public synchronized void updateState(int state) {
        // Every handler here inherits the base applyState, so this updates the state even in mode
        // 3.
        handler.applyState(state);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    private void log (Object s) {
    }

    public AppSettings.FarVehicleConfig getConfig() {
        return config;
    }

    public WaitTimer getBusyTimer() {
        return busyTimer;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * onResult receives the formatted wait message, onTick receives each countdown tick, and
     * onFinish is called when busy is set.
     */
    public interface FarVehicleCallback {

        void onResult(Object msg);

        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Resolves the wait time into busy: it sets busy at once if already busy or if the wait has
     * elapsed, and otherwise counts down the remaining time. The wait is measured from the GPS
     * monitor's last check time.
     */
    public class WaitTimer {
        /**
         * Read from AppPreferences when the timer is created; independent of lastFarState.
         */
        private int busyState = AppPreferences.getFarClientBusyState();

        private RequestCountdownTimer countDownTimer;
        private FarVehicleCallback callback;

        private boolean isNotWaiting() {
            // Compares the current fragment's state code with the code of TripStateAction.WAITING.
            return activity.getCurrentFragment().getStateCode() != TripStateAction.WAITING.getCode();
        }

        /**
         * Acts only while the WAITING screen is shown. callback must already be set by start.
         */
        private void setBusy() {
            if (isNotWaiting()) {
                return;
            }

            // The callback is told before the busy flag is saved, and only while WAITING is shown.
            callback.onFinish();

            if (busyState != STATE_BUSY) {
                busyState = STATE_BUSY;
                AppPreferences.setFarClientBusyState(busyState);
            }
            LogHelper.logDebug("setBusy busyState======" + busyState);
        }

        private void notifyCallback(Object value) {
            callback.onResult(value);
        }

        private void startWait(long detalTime) {
            cancelTimer();
            // The message shows whole seconds, so 45000 ms displays as 45.
            notifyCallback(activity.getString(R.string.trip_wait_timer_far_car, detalTime / 1000));

            // Ticks every 1000 ms for detalTime ms, and sets busy when the countdown finishes.
            countDownTimer = new RequestCountdownTimer(TripStateAction.WAITING.getCode(), detalTime, 1000) {
                @Override
                public void onFinish() {
                    setBusy();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Once the screen leaves WAITING, the countdown is cancelled instead of
                    // forwarding ticks.
                    if (isNotWaiting()) {
                        cancelTimer();
                        return;
                    }
                    callback.onTick(millisUntilFinished);
                }
            };
            countDownTimer.start();
        }

        WaitTimer() {
        }

        public void start(FarVehicleCallback callback) {
            // Stored before any branch, because setBusy and the ticks use it.
            this.callback = callback;
            if (busyState == STATE_BUSY) {
                // neu trang thai da la busy thi khong xet nua
                setBusy();
                return;
            }

            // A waitTime of 0 or less means busy with no countdown.
            if (config.waitTime > 0) {

                long expireTime = config.waitTime * 1000;

                // With waitTime 120, a last check 50000 ms ago leaves a 70000 ms wait, and one
                // 130000 ms ago sets busy now. A last check time of 0 stamps the current time and
                // waits the full 120000 ms.
                if (activity.getGpsMonitor().getLastCheckTime() > 0) {

                    long detalTime = System.currentTimeMillis() - activity.getGpsMonitor().getLastCheckTime();

                    if (detalTime >= expireTime) {
                        setBusy();
                    } else {
                        startWait(expireTime - detalTime);
                    }
                } else {
                    activity.getGpsMonitor().setLastCheckTime(System.currentTimeMillis());
                    startWait(expireTime);
                }
            } else {
                setBusy();
            }
        }

        /**
         * Writes to preferences only when the flag actually changes.
         */
        public void resetBusy() {
            if (busyState != STATE_IDLE) {
                busyState = STATE_IDLE;
                AppPreferences.setFarClientBusyState(busyState);
            }
        }

        /**
         * Can be called repeatedly; the reference is null afterwards.
         */
        public void cancelTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        }
    }
}
