/*
 * Keeps a Bluetooth link to a stored device alive on top of BlackBoxConnection: stateReceiver
 * follows adapter power changes, tick sends pings or reconnects, and logConnectionCheck decides
 * when to rescan or report the hardware off. startScan, onScanStarted and stopScan move scanState
 * through 1, 2 and 3, while checkSignDevice and onScanFinished handle scan results.
 * checkState.lastCheckResult counts scans that ended without a match, and -1 there means the
 * device was found. farState is persisted through BlackBoxConfig so that handleIntent can resume a
 * far condition after the service restarts.
 */
package unnamed;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxConnection;
import com.peltafen.module.blackbox.BlackboxState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BluetoothScanModule extends BlackBoxConnection {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SCAN = 1;
    public static final int REASON_NONE = 0;
    public static final int REASON_SCAN = 1;
    public static final int REASON_RESTART = 2;
    public static final int REASON_ALERT = 3;
    public static final int REASON_TIMEOUT = 4;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;
    /**
     * Number of misses that onScanFinished tolerates before it reports the hardware off and stops
     * the connection.
     */
    public static final int MAX_NO_SIGN_COUNT = 5;
    protected BlackBoxConfig.BlackBoxInfo scanInfo;
    protected BluetoothDevice remoteDevice;
    // 1: scan requested, 2: scanning, 3: scan stopped
    @ScanType
    int scanState = TYPE_SCAN;
    /**
     * Only the value 32768 is tested, and every change is also written to BlackBoxConfig so the
     * stored and in-memory copies agree.
     */
    private int farState;
    private boolean enableAlertFarVehicle;
    /**
     * STATE_ON, STATE_TURNING_OFF and STATE_OFF each reach their own hook; other states and a
     * missing extra, read as -1, are ignored.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                LogHelper.logDebug("StateChangedBluetooth: BluetoothAdapter.STATE_ON");
                onBluetoothOn(intent);
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                LogHelper.logDebug("StateChangedBluetooth: BluetoothAdapter.STATE_TURNING_OFF");
                onBluetoothTurningOff(intent);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                LogHelper.logDebug("StateChangedBluetooth: BluetoothAdapter.STATE_OFF");
                onBluetoothOff(intent);
            }
        }
    };
    protected final BluetoothAdapter bluetoothAdapter;

    /**
     * The receiver is registered here, so onDestroy must run to unregister it; farState is read
     * from storage.
     */
    BluetoothScanModule(Service service, Intent intent) {
        super(service, intent);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerStateReceiver();
        enableAlertFarVehicle = AppConfig.ENABLE_ALERT_FAR_VEHICLE;
        farState = BlackBoxConfig.getFarState(service);
        LogHelper.logDebug("isEnableAlertFarVehicle == " + enableAlertFarVehicle + ";farState = " + farState);
    }

    private void registerStateReceiver() {
        service.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, and here that
     * is only logged.
     */
    private void unregisterStateReceiver() {
        try {
            service.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ex) {
            String log = "unregisterReceiver: " + ex.getMessage();
            LogHelper.logDebugFor(BluetoothLeService.class, log);
        }
    }

    @Override
    public void forwardPacket(TabletMessage packetDetail) {
        // Resets the state to requested (1), so checkSignDevice ignores results until
        // onScanStarted sets 2 again.
        setScanState(TYPE_SCAN);
        super.forwardPacket(packetDetail);
    }

    @Override
    public void handleBlackBoxReset(TabletMessage input) {
        super.handleBlackBoxReset(input);
        // While checkPending is set, onScanFinished still counts misses but returns before turning
        // the hardware off.
        checkState.checkPending = true;
    }

    @Override
    public void tick(long t) throws BluetoothWriteException {
        // Acts once per pingIntervalMs of accumulated time, and any excess is dropped on reset.
        // Example: starting from 0 with a 1000 ms interval and a 5000 ms start timeout, a
        // disconnected link gets four reconnect attempts. On the fifth action
        // handleAckStartTimeout marks it disconnected and throws out of tick.
        tickAccumulator += t;
        if (tickAccumulator < pingIntervalMs) {
            return;
        }
        tickAccumulator = 0;
        ackWaitTime += pingIntervalMs;
        if (blackBoxStatus.status != BlackboxState.BLACKBOX_CONNECTED) {
            if (ackWaitTime >= ackStartTimeoutMs) {
                ackWaitTime = 0;
                handleAckStartTimeout();
            } else {
                startReconnect();
            }
            return;
        }
        if (ackWaitTime >= ackPingTimeoutMs) {
            ackWaitTime = 0;
            handlePingTimeout();
        } else {
            sendPacket(pingPacket);
        }
    }

    @Override
    protected void startReconnect() {
        // Scan state 3 is set first so that late scan results are ignored while reconnecting.
        stopScan();
        super.startReconnect();
    }

    /**
     * Matches only while scanState is 2, and the address comparison ignores case; ScanType appears
     * only in the log. A match calls scanFoundDevice.
     */
    protected void checkSignDevice(BluetoothDevice device, final int ScanType) {
        if (scanState == 2) {
            if (device != null) {
                log("checkSignDevice ScanType: " + ScanType + ";"
                        + device.getAddress() + ";name: " + device.getName());
                if (scanInfo == null) {
                    scanInfo = BlackBoxConfig.getBlackBoxInfo(service);
                }
                if (device.getAddress().equalsIgnoreCase(scanInfo.address)) {
                    LogHelper.logDebug("Tìm thấy thiết bị: " +device.getName());
                    scanFoundDevice();
                }
            }
        }
    }

    @Override
    public int handleIntent(Intent intent) {
        // A far condition restored from storage reports the hardware off and resumes scanning;
        // START_STICKY asks Android to recreate the service if it is killed.
        if (farState == 32768) {
            setStatus(BlackboxState.HW_TURN_OFF, farState);
            startScan();
            return Service.START_STICKY;
        }
        return 0;
    }

    void onScanFinished() {
        // Example: a counter of 3 becomes 4 and the method returns. At 4 it becomes 5, and unless
        // checkPending is set the hardware is reported off and the connection stopped. With
        // farState 32768 the counter is forced to 5 and then incremented to 6, so a single miss is
        // enough. The -1 set by scanFoundDevice is not counted.
        log("finishedScan............................");
        stopScan();
        if (checkState.lastCheckResult == -1) {
            return;
        }
        if (farState == 32768) {
            checkState.lastCheckResult = MAX_NO_SIGN_COUNT;
        }
        checkState.lastCheckResult++;
        log("moduleModel.noSignNumber: " + checkState.lastCheckResult + "; isEnableAlertFarVehicle ==" + enableAlertFarVehicle);
        if (checkState.lastCheckResult < MAX_NO_SIGN_COUNT
                || checkState.checkPending) {
            return;
        }
        // The status reason is 32768 when far alerts are enabled and 65536 otherwise.
        if (enableAlertFarVehicle) {
            // mark the vehicle as far away after too many scans without a signal
            if (farState != 32768) {
                farState = 32768;
                BlackBoxConfig.setFarState(service, 32768);
            }
            setStatus(BlackboxState.HW_TURN_OFF, this.farState);
        } else {
            setStatus(BlackboxState.HW_TURN_OFF, 65536);
        }
        stopConnection();

    }

    public int getScanState() {
        return scanState;
    }

    protected void onFarVehicleTick(int time) {
        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Rescans at most as often as shouldSend allows, timed with elapsedRealtime, which ignores
        // wall-clock changes.
        if (shouldSend(BlackBoxConnection.ConnectionTimeout.RESCAN_WITH_FAR_VEHICLE, elapsedRealTime)) {
            startScan();
        }
    }

    protected void handleDisconnected(int time) {
        if (pingData.customerState == DefaultNetworkRequest.CustomerState.HAS_CUSTOMER) {
            return;
        }
        startScan();
    }


    /**
     * Both timeout handlers set the disconnect status before throwing, so it is already recorded
     * when tick fails.
     */
    protected void handleAckStartTimeout() throws BluetoothWriteException {
        setStatus(BlackboxState.BLACKBOX_DISCONNECT, 8);
        throw new BluetoothWriteException("Lỗi không nhận được bản tin ackStart");
    }

    protected void handlePingTimeout() throws BluetoothWriteException {
        setStatus(BlackboxState.BLACKBOX_DISCONNECT, 8);
        throw new BluetoothWriteException("Lỗi không nhận được bản tin mPing");
    }

    public void setScanState(@ScanType int scanState) {
        this.scanState = scanState;
    }

    /**
     * Subclasses call this before their radio scan. It turns the -1 found marker back to 0 so
     * misses count again, and sets state 1 until onScanStarted sets 2.
     */
    @CallSuper
    protected void startScan() {
        log("startScan............................");
        if (checkState.lastCheckResult == -1) {
            checkState.lastCheckResult = 0;
        }
        setScanState(TYPE_SCAN);
    }

    /**
     * The ping fields are stored for handleDisconnected; while not connected, the ping's
     * checkInterval also drives a connection check.
     */
    protected void updateModuleState(DefaultNetworkRequest packetDetail) {
        pingData.customerState = packetDetail.customerState;
        pingData.networkStatus = packetDetail.networkStatus;
        if (blackBoxStatus.status != BlackboxState.BLACKBOX_CONNECTED) {
            logConnectionCheck(packetDetail.checkInterval);
        }
    }

    void onBluetoothOff(Intent intent) {
        restoreBluetooth();
    }

    void onBluetoothOn(Intent intent) {
        // The disconnect status makes the next connection check start a scan through
        // handleDisconnected.
        setStatus(BlackboxState.BLACKBOX_DISCONNECT, 2);
    }

    void onBluetoothTurningOff(Intent intent) {
        stopConnection();
    }

    @Override
    public void sendMessage(BaseEventSource event) {
        // Ping packets only update local state and are never sent to the device; every other type,
        // BLACKBOX_TRIP included, is sent as a command.
        switch (event.getType()) {
            case PING:
                DefaultNetworkRequest m = (DefaultNetworkRequest) event;
                updateModuleState(m);
                break;
            case BLACKBOX_TRIP:
            default:
                sendCommand(event);
                break;
        }
    }

    @Override
    public void handleCommand(int command, Object data) {

    }

    protected void restoreBluetooth() {
        // enable returns before the radio is on, and STATE_ON arrives later through stateReceiver.
        setStatus(BlackboxState.HW_TURN_OFF, 1);
        bluetoothAdapter.enable();

    }

    public boolean isNotScanning() {
        log("ScanStateBluetooth = " + (getScanState() != 2));
        return getScanState() != 2;
    }

    /**
     * Returns false and leaves remoteDevice untouched when the adapter is off, in which case an
     * enable is requested. It also returns false when no address is stored, which reports reason
     * 128.
     */
    protected boolean connectDevice() {
        if (!bluetoothAdapter.isEnabled()) {
            restoreBluetooth();
            LogHelper.logDebug("connectDevice thiết bị turn off");
            return false;
        }
        scanInfo = BlackBoxConfig.getBlackBoxInfo(service);
        if (TextUtils.isEmpty(scanInfo.address)) {
            setStatus(BlackboxState.HW_TURN_OFF, 128);
            return false;
        }
        remoteDevice = bluetoothAdapter.getRemoteDevice(scanInfo.address);
        return true;
    }

    protected void log(String message) {
        LogHelper.logDebug(message);
    }


    protected void onScanStarted() {
        log("startedScan............................");
        setScanState(2);
    }

    protected void stopScan() {
        log("stopScan............................");
        setScanState(3);
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
    }

    protected void turnOffWithReason(int maxNoSign) {
        setStatus(BlackboxState.HW_TURN_OFF, maxNoSign);
    }

    @Override
    public void handleEvent(ServiceEvent event) {
        // The three checks are independent ifs, and the restart is throttled with
        // MAX_TIME_RESTART_CONNECT.
        if (event.type == ServiceEvent.ServiceAction.RESTART_WORKING) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (shouldSend(BlackBoxConnection.ConnectionTimeout.MAX_TIME_RESTART_CONNECT, elapsedRealtime)) {
                restartConnection(event);
            }
        }
        if (event.type == ServiceEvent.ServiceAction.ENABLE_BLUETOOTH) {
            updateReason(REASON_RESTART);
            bluetoothAdapter.enable();
        }
        if (event.type == ServiceEvent.ServiceAction.CHECK_CONNECTION) {
            // event.data must hold an Integer here, otherwise the cast throws ClassCastException.
            logConnectionCheck((int) event.data);
        }
    }

    protected void onConnectingTick(int t) {
    }
    public void restartConnection(ServiceEvent event) {
        LogHelper.logDebug("restartConnection.......................... moduleModel.noSignNumber = " + checkState.lastCheckResult);
        // event.data must be an Intent, otherwise the cast throws ClassCastException.
        Intent intent = (Intent) event.data;
        loadServiceModel(intent);
    }

    /**
     * In HW_TURN_OFF only the far rescan runs. Otherwise lastReceiveTime is tested before t is
     * added. With disconnectTimeoutMs 30000 and t 10000, three calls reach 30000, and the fourth
     * turns the hardware off with reason 4096 and skips the state handlers.
     */
    @Override
    public void logConnectionCheck(int t) {
        super.logConnectionCheck(t);
        final BlackboxState state = blackBoxStatus.status;
        if (state == BlackboxState.HW_TURN_OFF) {
            lastReceiveTime = 0;
            onFarVehicleTick(t);
            return;
        }

        if (lastReceiveTime >= disconnectTimeoutMs) {
            lastReceiveTime = 0;
            turnOffWithReason(4096);
            return;
        } else {
            lastReceiveTime += t;
        }

        if (state == BlackboxState.BLACKBOX_DISCONNECT) {
            handleDisconnected(t);
        } else if (state == BlackboxState.BLACKBOX_CONNECTING) {
            onConnectingTick(t);
        }
    }

    void scanFoundDevice() {
        LogHelper.logDebug("scanFoundDevice............................");
        // -1 stops miss counting until the next startScan. Both the stored and the in-memory far
        // values are cleared here.
        checkState.lastCheckResult = -1;
        stopScan();
        updateReason(131072);
        if (farState == 32768) {
            farState = 0;
            BlackBoxConfig.setFarState(service, 0);
        }
    }

    /**
     * Source-only marker for scan state ints; it lists no values, so nothing checks them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateFlag {
    }
}
