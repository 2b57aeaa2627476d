/*
 * Connects the main activity to a background black-box service over an event bus, sending requests
 * out and handling the replies and status events that come back. Outgoing requests go through
 * send, then one retry loop on a main-thread Handler (schedulePing or scheduleTimeoutCheck), then
 * dispatch, which posts a PingRequest and counts a retry. A reply matching the stored request ends
 * the loop in onEvent(TabletMessage); other messages pass through routeEvent to specific handlers.
 * Status events update blackBoxState, drive DialogHelper from the reason code and, on a status
 * change, update operator state. The constructor registers on the bus and unregister removes it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.module.blackbox.BlackBoxServiceModel;
import com.peltafen.module.blackbox.BlackBoxStatus;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.module.blackbox.EventBusHelper;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.MessagePacket.EncodingStatus;
import unnamed.R;

public class BlackBoxController implements Connection, TickListener {
    protected MainActivity activity;
    protected BlackBoxServiceModel serviceModel;
    /**
     * Last known status and reason; onEvent(BlackBoxStatus) copies changed fields into it, and it
     * starts disconnected.
     */
    protected BlackBoxStatus blackBoxState = new BlackBoxStatus();
    /**
     * Scratch location rebuilt from each ack before it is compared with clientLocation.
     */
    private Location bbLocation;
    /**
     * Last accepted location forwarded to the trip manager; stays null until the first accepted
     * ack.
     */
    protected Location clientLocation;
    /**
     * Set the first time the status becomes connected and never cleared here, so isConnected
     * reports past connection rather than current state.
     */
    private boolean connectedOnce = false;
    /**
     * Request whose reply onEvent waits for. scheduleTimeoutCheck stores only requests with an ack
     * type; schedulePing stores every ping.
     */
    private BaseEventSource currentRequest;
    private Handler handler;
    /**
     * Set at construction, on each location ack and on every tick.
     */
    private long lastAckTime = 0;
    /**
     * Only second is used here: it is the clock-online flag, cleared when the box drops, set by
     * setClockStatus and required by isReady.
     */
    protected BooleanPair connectionStatus;
    protected BlackBoxConfig.BlackBoxInfo bluetoothModule;
    /**
     * Built once with a CHECK_CONNECTION action and reused by notifySpeed.
     */
    private ServiceEvent checkMessage;
    /**
     * Implemented by fragments that want status types; notifyListener calls it only on the
     * current, active fragment.
     */
    public interface StatusListener {
        void onStatus(TabletMessageType type);
    }

    /**
     * Implemented by fragments that show speed; notifySpeed calls it only on the current, active
     * fragment.
     */
    public interface SpeedListener {
        void onSpeedChanged(int speed);
    }

    /**
     * Copies the plate and company code from the trip info into the service model, enabled only
     * when the GPS monitor mode is 3. Starts disconnected with the clock flag set and lastAckTime
     * at now. dialogHelper is created before bus registration, so status events arriving from then
     * on always find it.
     */
    public BlackBoxController(MainActivity activity) {
        this.activity = activity;
        serviceModel = new BlackBoxServiceModel();
        serviceModel.vehiclePlate = activity.getTripInfo().plate;
        serviceModel.xnCode = activity.getTripInfo().companyInfo.xnCode;
        serviceModel.enabled = activity.getGpsMonitor().getConfig().mode == 3;
        blackBoxState.status = BlackboxState.BLACKBOX_DISCONNECT;
        final LocationProvider blackbox = LocationProvider.BLACKBOX;
        bbLocation = new Location("BLACKBOX");
        bbLocation.setTime(System.currentTimeMillis());
        lastAckTime = System.currentTimeMillis();
        connectionStatus = new BooleanPair();
        connectionStatus.second = true;
        dialogHelper = new DialogHelper();
        handler = new Handler();
        bluetoothModule = BlackBoxConfig.getBlackBoxInfo(activity);
        EventBusHelper.registerSubscriber(this);
        checkMessage = new ServiceEvent(ServiceEvent.ServiceAction.CHECK_CONNECTION, Integer.valueOf(3000));
    }

    @Override
    public boolean isAvailable() {
        // Always true.
        return true;
    }

    /**
     * Retry loop for non-ping requests: each pass dispatches and re-posts itself after the
     * request's delay. send resets retryCount to 0 and dispatch adds one per pass, so passes one
     * to three send and the fourth fails the request. A disconnected box also fails it, and a
     * cancelled request clears every callback on the handler. Requests without an ack type are
     * never stored as currentRequest, so no reply can end their loop early.
     */
    private void scheduleTimeoutCheck(final BaseEventSource request) {
        if (request.getAckType() != null) {
            currentRequest = request;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.cancelled) {
                    handler.removeCallbacksAndMessages((Object) null);
                } else if (request.retryCount >= 3) {
                    failRequest(request);
                } else if (blackBoxState.status != BlackboxState.BLACKBOX_CONNECTED) {
                    failRequest(request);
                } else {
                    // onStart fires after every successful dispatch, not only the first, unless
                    // the listener reports itself cancelled.
                    if (dispatch(request) && request.getListener() != null && !request.getListener().isCancelled(activity)) {
                        request.getListener().onStart(activity);
                    }
                    handler.postDelayed(this, request.getDelay());
                }
            }
        });
    }

    /**
     * Types are dropped when the current fragment lacks StatusListener or is inactive.
     */
    protected void notifyListener(TabletMessageType type) {
        if ((activity.getCurrentFragment() instanceof StatusListener) && activity.getCurrentFragment().isActive()) {
            ((StatusListener) activity.getCurrentFragment()).onStatus(type);
        }
    }

    /**
     * Ends a ping loop because this branch does not re-post. The listener gets onTimeout and, if
     * that returns false, onError with PING. currentRequest is cleared only when a listener
     * exists, and the request is not marked cancelled.
     */
    public void onRequestTimeout(BaseEventSource request) {
        BaseEventSource.RequestListener listener = request.getListener();
        if (listener != null) {
            if (!listener.onTimeout(activity)) {
                listener.onError(activity, BaseEventSource.ErrorType.TIMEOUT, TabletMessageType.PING);
            }
            currentRequest = null;
        }
    }

    /**
     * Marks the request cancelled, so a later matching reply is dropped in onEvent. With a
     * listener it gets onTimeout and, if that returns false, onError with the request's own type;
     * without one the type goes to notifyListener.
     */
    public void failRequest(BaseEventSource request) {
        request.cancelled = true;
        BaseEventSource.RequestListener listener = request.getListener();
        if (listener != null) {
            if (!listener.onTimeout(activity)) {
                listener.onError(activity, BaseEventSource.ErrorType.TIMEOUT, request.getType());
                return;
            }
            return;
        }
        notifyListener(request.getType());
    }

    /**
     * The activity receives every message before routeEvent picks a type-specific handler.
     */
    public void dispatchEvent(TabletMessage event) {
        activity.sendEvent(event);
        routeEvent(event);
    }

    public void ensureConnected() {
        if (blackBoxState.status != BlackboxState.BLACKBOX_CONNECTED) {
            connect();
        }
    }

    /**
     * Same loop as scheduleTimeoutCheck, but every ping is stored as currentRequest and the loop
     * ends through onRequestTimeout instead of failRequest.
     */
    public void schedulePing(final BaseEventSource request) {
        currentRequest = request;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (request.cancelled) {
                    handler.removeCallbacksAndMessages((Object) null);
                } else if (request.retryCount >= 3) {
                    onRequestTimeout(request);
                } else if (blackBoxState.status != BlackboxState.BLACKBOX_CONNECTED) {
                    onRequestTimeout(request);
                } else {
                    if (dispatch(request) && request.getListener() != null && !request.getListener().isCancelled(activity)) {
                        request.getListener().onStart(activity);
                    }
                    handler.postDelayed(this, request.getDelay());
                }
            }
        });
    }

    /**
     * The service model travels in the intent under "KEY_TRANSFER". When the service is not
     * running it is started with an explicit component. Otherwise the same intent, without a
     * component, is posted as a RESTART_WORKING command so the running service picks up the model.
     * Both paths log the company code and plate.
     */
    public void startBlackBoxService() {
        Intent intent = new Intent();
        intent.putExtra("KEY_TRANSFER", serviceModel);
        if (!UiUtils.isServiceRunning(activity, BlackBoxService.class)) {
            intent.setComponent(new ComponentName(activity.getApplicationContext(), BlackBoxService.class));
            activity.startTrackingService(intent);
            StringBuilder sb = new StringBuilder();
            sb.append("startService blackbox m\u00e3 x\u00ed nghi\u1ec7p = ");
            sb.append(serviceModel.xnCode);
            sb.append(";Bi\u1ec3n s\u1ed1 xe = ");
            sb.append(serviceModel.vehiclePlate);
            LogHelper.logDebug(sb.toString());
            return;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("startWorking blackbox m\u00e3 x\u00ed nghi\u1ec7p = ");
        sb2.append(serviceModel.xnCode);
        sb2.append(";Bi\u1ec3n s\u1ed1 xe = ");
        sb2.append(serviceModel.vehiclePlate);
        LogHelper.logDebug(sb2.toString());
        sendMessage(new ServiceEvent(ServiceEvent.ServiceAction.RESTART_WORKING, intent));
    }

    /**
     * Any state other than connected clears the clock flag and marks the guest state disconnected;
     * HW_TURN_OFF can also play a looping disconnect sound, gated by a boolean resource, and
     * notifies the activity. Every call records the new hardware state and returns true.
     */
    public synchronized boolean onStateChanged(BlackboxState newState) {
        if (newState != BlackboxState.BLACKBOX_CONNECTED) {
            connectionStatus.second = false;
            activity.getOperatorInfo().setGuestState(BlackboxStatusManager.GuestState.DISCONNECTED);
            if (newState == BlackboxState.HW_TURN_OFF) {
                if (activity.getBooleanRes(R.bool.ENABLE_PLAYSOUND_WHEN_TURNOF_BLACKBOX)) {
                    AlertHelper.playLoopingRingtone(activity, R.raw.disconnect_bb, 5);
                }
                activity.onHardwareTurnOff();
            }
        } else {
            // Overwritten just below by setClockStatus(0), which sets the flag from
            // ClockStatus.isOnline(0).
            connectionStatus.second = true;
            setClockStatus(0);
            connectedOnce = true;
        }
        activity.getOperatorInfo().setHardwareState(newState);
        return true;
    }

    /**
     * The guest flag and the return value both follow ackPing.isValid().
     */
    public boolean handleAckStatus(DriveRecord ackPing) {
        return setConnectionFlag(ackPing.isValid());
    }

    protected boolean setConnectionFlag(boolean status) {
        activity.getOperatorInfo().setGuest(status);
        return status;
    }

    /**
     * The flag comes from ClockStatus.isOnline; the same mode is logged and stored in operator
     * info. Callers here pass 0 or 1.
     */
    protected void setClockStatus(int workMode) {
        connectionStatus.second = ClockStatus.isOnline(workMode);
        final StringBuilder sb = new StringBuilder();
        sb.append("Tr\u1ea1ng th\u00e1i k\u1ebft n\u1ed1i \u0111\u1ed3ng h\u1ed3: ");
        sb.append(workMode);
        LogHelper.logDebug(sb.toString());
        activity.getOperatorInfo().setWorkMode(workMode);
    }

    /**
     * Acks with either coordinate exactly 0 are skipped, and their log line is written only every
     * fifth time. Otherwise the fix goes into bbLocation and, if LocationTracker rates it better
     * than clientLocation, is copied into clientLocation and forwarded. Keeping two objects lets
     * the next ack overwrite bbLocation without changing the accepted fix.
     */
    public void updateLocation(DriveRecord ackPing) {
        if (ackPing.location.latitude == 0.0d || ackPing.location.longitude == 0.0d) {
            final StringBuilder sb = new StringBuilder();
            sb.append("BBUpdate updateLocation - ackPing t\u1ecda \u0111\u1ed9 (0,0): ");
            sb.append(ackPing.location.latitude);
            sb.append(", ");
            sb.append(ackPing.location.longitude);
            LogHelper.logEveryNth("updateLocation", 5, sb.toString());
            return;
        }
        bbLocation.setLatitude(ackPing.location.latitude);
        bbLocation.setLongitude(ackPing.location.longitude);
        // Masks the speed to 0..255 and scales by 1000/3600 in integer arithmetic, so 100 gives
        // 100000/3600 = 27, with the fraction lost before the float cast.
        bbLocation.setSpeed((float) ((ackPing.speed & 255) * 1000 / 3600));
        bbLocation.setAccuracy(0.0f);
        bbLocation.setTime(ackPing.time);
        if (LocationTracker.isBetterLocation(bbLocation, clientLocation)) {
            if (clientLocation == null) {
                LocationProvider temp = LocationProvider.BLACKBOX;
                clientLocation = new Location("BLACKBOX");
            }
            clientLocation.setLatitude(bbLocation.getLatitude());
            clientLocation.setLongitude(bbLocation.getLongitude());
            clientLocation.setSpeed(bbLocation.getSpeed());
            clientLocation.setTime(bbLocation.getTime());
            clientLocation.setAccuracy(0.0f);
            if (activity.getTripManager() != null) {
                activity.getTripManager().dispatchLocation(clientLocation, LocationProvider.BLACKBOX);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Needs both a connected status and the clock flag.
        return getState() == BlackboxState.BLACKBOX_CONNECTED && connectionStatus.second;
    }

    @Override
    public boolean dispatch(BaseEventSource request) {
        if (blackBoxState.status != BlackboxState.BLACKBOX_CONNECTED) {
            return false;
        }
        request.retryCount++;
        EventBusHelper.postMessageEvent(new PingRequest(request));
        return true;
    }

    @Override
    public void send(BaseEventSource request) {
        if (request == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        currentRequest = null;
        request.cancelled = false;
        request.retryCount = 0;
        if (request.getType() == TabletMessageType.PING) {
            schedulePing(request);
        } else {
            scheduleTimeoutCheck(request);
        }
    }

    @Override
    public void connect() {
        startBlackBoxService();
    }

    @Override
    public long getLastAckTime() {
        return this.lastAckTime;
    }

    @Override
    public void notifySpeed(int speed) {
        if ((activity.getCurrentFragment() instanceof SpeedListener) && activity.getCurrentFragment().isActive()) {
            ((SpeedListener) activity.getCurrentFragment()).onSpeedChanged(speed);
        } else {
            sendMessage(checkMessage);
        }
    }

    /**
     * Reused by setClockInfo: created on the first call, then pointed at each new request.
     */
    protected PingRequest pendingPing;

    @Override
    public boolean setClockInfo(BaseEventSource request) {
        if (blackBoxState.reason == 262144) {
            return false;
        }
        if (pendingPing == null) {
            pendingPing = new PingRequest(request);
        } else {
            pendingPing.setRequest(request);
        }
        EventBusHelper.postMessageEvent(pendingPing);
        return true;
    }

    @Override
    public void onTick(long time) {
        this.lastAckTime = time;
    }

    @Override
    public void sendMessage(ServiceEvent event) {
        EventBusHelper.postCommandEvent(event);
    }

    @Override
    public boolean isConnected() {
        // True after any past connection, even if the box has since dropped; getState and isReady
        // give the current state.
        return this.connectedOnce;
    }

    @Override
    public BlackboxState getState() {
        return blackBoxState.status;
    }

    @Override
    public void unregister() {
        EventBusHelper.unregisterSubscriber(this);
    }

    /**
     * Tracks the one dialog it last showed by id, with -1 meaning none, and maps status reason
     * codes to dialogs, toasts and logs.
     */
    protected class DialogHelper {
        private int dialogId = -1;

        private void dismissDialog() {
            activity.dismissDialogById(dialogId);
            dialogId = -1;
        }

        /**
         * Leaves a Bluetooth device dialog on top alone and reports false; otherwise dismisses the
         * tracked dialog so the caller's new one replaces it.
         */
        private boolean canShowDialog() {
            if (activity.getTopDialogFragment() instanceof BluetoothDeviceDialogFragment) {
                return false;
            }
            activity.dismissDialogById(dialogId);
            return true;
        }

        /**
         * Offers settings, which opens the rate screen, and reconnect, which runs tryConnect.
         * Nothing is shown while the activity is finishing.
         */
        private void showDialog(@StringRes int resource) {
            if (!canShowDialog()) {
                return;
            }
            ThreeButtonDialog dialog = new ThreeButtonDialog(activity, resource);
            dialog.setCenterData(R.string.btn_setting);
            dialog.setCenterListener(view -> (activity).openRateScreen());
            dialog.setRightData(R.string.btn_reconnect);
            dialog.setRightListener(v -> tryConnect());
            if ((activity).isFinishing()) {
                LogHelper.logDebug("showDialog: Activity is Finishing..................");
                return;
            }
            dialogId = (activity).showAppDialog(dialog);
        }

        /**
         * Single-button variant whose button opens the rate screen.
         */
        private void showSimpleDialog(@StringRes int resId) {
            if (!canShowDialog()) {
                return;
            }
            dialogId = new DialogBuilder.Builder().setMessage(resId).setPositiveText(R.string.btn_setting).setPositiveListener(view -> (activity).openRateScreen()).show(activity);
        }

        /**
         * Each reason code leads to one action: a loading dialog, dismissal, an error dialog, a
         * toast, a debug log or a GPS monitor state. Codes not listed are ignored.
         */
        public void onBlackBoxStateChanged(BlackBoxStatus blackBoxState) {
            switch (blackBoxState.reason) {
                case 1:
                    dialogId = activity.showAppDialog(new LoadingDialog(activity, R.string.blackbox_bluetooth_disable_restart, true));
                    return;
                case 2:
                case 1048576:
                case 8192:
                    dismissDialog();
                    return;
                case 16:
                case 32:
                    dismissDialog();
                    dismissDialog();
                    return;
                case 4:
                    showDialog(R.string.blackbox_bluetooth_off);
                    return;
                case 64:
                    dismissDialog();
                    ToastUtil.showToastNoBackground(activity, R.string.blackbox_connect_bluetooth_success);
                    return;
                case 128:
                    showSimpleDialog(R.string.blackbox_bluetooth_not_selected_module);
                    return;
                case 512:
                    dismissDialog();
                    dialogId = activity.showAppDialog(new LoadingDialog(activity, R.string.blackbox_bluetooth_pairing, true));
                    return;
                case 1024:
                    showSimpleDialog(R.string.blackbox_bluetooth_unpair);
                    return;
                case 2048:
                    showDialog(R.string.blackbox_bluetooth_service_error);
                    return;
                case 4096:
                    showDialog(R.string.blackbox_bluetooth_connection_time_out);
                    return;
                case 16384:
                    LogHelper.logDebug(activity.getString(R.string.blackbox_bluetooth_reset));
                    return;
                case 524288:
                    ConfirmDialog.show(activity, R.string.blackbox_bluetooth_unsupported_module);
                    return;
                case 65536:
                    LogHelper.logDebug(activity.getString(R.string.blackbox_bluetooth_no_sign));
                    return;
                case 32768:
                    // far vehicle alert reported by the blackbox
                    activity.getGpsMonitor().updateState(2);
                    return;
                case 131072:
                    // clear the alert
                    activity.getGpsMonitor().updateState(0);
                    return;
                default:
                    return;
            }
        }
    }

    protected DialogHelper dialogHelper;

    public void cancelPending(TabletMessageType type) {
        handler.removeCallbacksAndMessages(null);
        // Stops every handler callback and marks the stored request cancelled, so a late reply for
        // it is dropped in onEvent.
        if (currentRequest != null) {
            currentRequest.cancelled = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabletMessage event) {
        if (currentRequest != null && currentRequest.getAckType() == event.getMessageId()) {
            if (currentRequest.cancelled) {
                return;
            }
            currentRequest.cancelled = true;
            handler.removeCallbacksAndMessages((Object) null);
            BaseEventSource.RequestListener listener = currentRequest.getListener();
            if (listener != null) {
                if (!listener.isCancelled(activity)) {
                    listener.onResponse(activity, event);
                }
                currentRequest.setRequestListener(null);
                if (currentRequest.getType() == TabletMessageType.PING) {
                    currentRequest = null;
                    return;
                }
                return;
            }
        }
        dispatchEvent(event);
    }

    public boolean handleAckResponse(TabletMessage event) {
        // Casts the payload to MessagePacket; a failed login check returns false and the map
        // fragment never sees it.
        MessagePacket packet = (MessagePacket) event.payload;
        if (!validateLogin(packet)) {
            return false;
        }
        if (activity.hasMapFragment()) {
            activity.getCurrentFragment().handleMessage(event);
        }
        return true;
    }

    public synchronized void handleLocationAck(TabletMessage event) {
        // The time and fare are set on the record before applyConfig and BlackboxInfo receive it.
        // The clock mode changes only on transitions: a non-tracking ack sets mode 1 while the
        // flag is set, and a tracking ack sets mode 0 while it is clear. Only tracking acks reach
        // the map fragment.
        DriveRecord ackPing = (DriveRecord) event.payload;
        ackPing.time = event.getTime();
        ackPing.fare = ackPing.boxFare;
        lastAckTime = System.currentTimeMillis();
        activity.getTcpConnection().dispatcher.applyConfig(ackPing);
        BlackboxInfo.getInfo().update(ackPing, activity.getTcpConnection().dispatcher.stateFlags);
        handleAckStatus(ackPing);
        updateLocation(ackPing);
        if (!ackPing.isTracking()) {
            if (connectionStatus.second) {
                setClockStatus(1);
            }
            return;
        }
        if (!connectionStatus.second) {
            setClockStatus(0);
        }
        if (activity.hasMapFragment()) {
            activity.getCurrentFragment().handleMessage(event);
        }
    }

    public void handleLogout(TabletMessage event) {
        // While a booking exists the message is not forwarded; a toast explains why.
        if (activity.hasCurrentBook()) {
            ToastUtil.showToastNoBackground(activity, R.string.blackbox_cant_logout_when_has_trip);
        } else if (activity.getCurrentFragment() != null) {
            activity.getCurrentFragment().handleMessage(event);
        }
    }

    public void handleTripEvent(TabletMessage event) {
        // Disabled trip payloads are ignored.
        if (!((DataReplyPayload) event.payload).enabled) {
            return;
        }
        if (activity.getCurrentFragment() != null) {
            activity.getCurrentFragment().handleMessage(event);
        }
    }

    public BooleanPair getConnectionStatus() {
        // Returns the live object, so callers see later flag changes.
        return this.connectionStatus;
    }

    protected void routeEvent(TabletMessage event) {
        // Four message ids have handlers; all others go only to the map fragment, if one is shown.
        switch (event.messageId) {
            case ACK_START:
                handleAckResponse(event);
                return;
            case ACK_PING:
                handleLocationAck(event);
                return;
            case EVENT_INFO:
                handleLogout(event);
                return;
            case EVENT_STATE_TRIP:
                handleTripEvent(event);
                return;
            default:
                if (activity.hasMapFragment()) {
                    activity.getCurrentFragment().handleMessage(event);
                }
                return;
        }
    }

    public boolean canVerify() {
        // Developer mode lets mismatched login values be adopted and shows the login details.
        return AppPreferences.isDeveloper();
    }

    protected boolean applyVehicleState(MessagePacket packet) {
        // An inactive packet gives clock mode 1 and an active one mode 0; always returns true.
        setClockStatus(!packet.active ? 1 : 0);
        return true;
    }

    protected boolean validateLogin(MessagePacket loginPacket) {
        // The checks run in order and stop at the first failure, so the clock mode changes only
        // after both the code and plate pass. In developer mode a toast lists the packet fields,
        // and its first label depends on whether the status is UNKNOWN.
        if (!validateXnCode(loginPacket)) {
            return false;
        }
        if (!validatePlate(loginPacket)) {
            return false;
        }
        if (!applyVehicleState(loginPacket)) {
            return false;
        }
        if (canVerify()) {
            String msg = (loginPacket.status == EncodingStatus.UNKNOWN ? "Sai m\u00e3 x\u00ed nghi\u1ec7p" : "\u0111\u00fang m\u00e3 x\u00ed nghi\u1ec7p") + "\nT\u00ean m\u00e3 x\u00ed nghi\u1ec7p : " + loginPacket.deviceId + "\nBi\u1ec3n s\u1ed1 : " + loginPacket.plate + "\nT\u00ean l\u00e1i xe : " + loginPacket.driverId + "\nM\u00e3 b\u1eb1ng l\u00e1i : " + loginPacket.message;
            ToastUtil.showToastNoBackground(activity, msg);
        }
        return true;
    }

    protected boolean validatePlate(MessagePacket loginPacket) {
        // Compared case-insensitively. A mismatch shows both plates; in developer mode the box's
        // plate is adopted and the service restarted, but this packet still fails.
        if (!serviceModel.vehiclePlate.equalsIgnoreCase(loginPacket.plate)) {
            ConfirmDialog wrongXnCodeDialog = new ConfirmDialog(activity, activity.getString(R.string.blackbox_bluetooth_wrong_vehicle_plate, serviceModel.vehiclePlate, loginPacket.plate));
            activity.showAppDialog(wrongXnCodeDialog);
            if (canVerify()) {
                serviceModel.vehiclePlate = loginPacket.plate;
                connect();
            }
            return false;
        }
        return true;
    }

    protected boolean validateXnCode(MessagePacket loginPacket) {
        // Only the packet status is checked, not the codes themselves. In developer mode the
        // packet's deviceId becomes the model's company code and the service restarts, yet this
        // packet still fails.
        if (loginPacket.status != EncodingStatus.CORRECTLY_XNCODE) {
            ConfirmDialog wrongXnCodeDialog = new ConfirmDialog(activity, activity.getString(R.string.blackbox_bluetooth_wrong_xncode, activity.getTripInfo().companyInfo.xnCode, loginPacket.deviceId));
            activity.showAppDialog(wrongXnCodeDialog);
            if (canVerify()) {
                serviceModel.xnCode = loginPacket.deviceId;
                connect();
            }
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BlackBoxStatus newStatus) {
        if (newStatus.reason != blackBoxState.reason && dialogHelper != null) {
            blackBoxState.reason = newStatus.reason;
            dialogHelper.onBlackBoxStateChanged(blackBoxState);
        }
        if (newStatus.status != blackBoxState.status) {
            blackBoxState.status = newStatus.status;
            onStateChanged(newStatus.status);
        }
    }

    @Override
    public void tryConnect() {
        if (!MainHelpers.isTripAllowed(activity)) {
            return;
        }
        BlackBoxConfig.BlackBoxInfo bb = BlackBoxConfig.getBlackBoxInfo(activity);
        if (TextUtils.isEmpty(bb.address)) {
            ToastUtil.showToastNoBackground(activity, R.string.blackbox_choice_bluetooth_module);
            activity.openRateScreen();
            return;
        }
        if (!UiUtils.isBluetoothEnabled(activity)) {
            activity.sendServiceMessage(new ServiceEvent(ServiceEvent.ServiceAction.ENABLE_BLUETOOTH));
            return;
        }
        int hardwareStatus = BlackboxStatusManager.getHardwareState();
        if (hardwareStatus == 2) {
            String blackboxName = bb.deviceName;
            if (TextUtils.isEmpty(blackboxName)) {
                blackboxName = bb.address;
            }
            ToastUtil.showToastNoBackground(activity, activity.getString(R.string.blackbox_connected_with_device_alert, blackboxName));
        } else if (hardwareStatus == 0) {
            ToastUtil.showToastNoBackground(activity, R.string.blackbox_connecting_start_alert);
            connect();
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.blackbox_connecting_alert);
        }
    }
}
