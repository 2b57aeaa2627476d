/*
 * Routes server packets for the main screen to trips, alert presenters and the activity's current
 * fragment. publish is the entry point: while DisconnectWatchdog has a relogin in progress it
 * drops every packet except ACK_RELOGIN, and otherwise it records timing and passes the packet to
 * the inherited sendMessage. onMessage lets the session controller claim replies to its own
 * requests. Unclaimed packets go to the matching trip, then the operator is marked connected and
 * dispatchMessage picks a handler by message type. Connection losses go to the watchdog through
 * onConnectionStateChanged. A successful ACK_RELOGIN calls reset() on the watchdog, which lets
 * publish accept packets again.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.peltafen.model.parcelable.ReloginModel;
import com.peltafen.sdriver.general.ConfigProvider;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.common.Refreshable;
import com.peltafen.sdriver.main.common.ReportSender;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.ActivityMessageHandler;
import unnamed.AlertSosAck;
import unnamed.LogHelper;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseMessage;
import unnamed.CancelTripMessage;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.ConfirmTripMessage;
import unnamed.ConnectionManager;
import unnamed.DriverCancelAck;
import unnamed.ForwardTextMessage;
import unnamed.AppContext;
import unnamed.GuestBookPresenter;
import unnamed.Identifiable;
import unnamed.LogoutAck;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.NotificationItem;
import unnamed.OnMessage;
import unnamed.OnlineStatus;
import unnamed.OperatorCancelMessage;
import unnamed.OperatorCatchedMessage;
import unnamed.OperatorCmdMessage;
import unnamed.OperatorLogoutMessage;
import unnamed.Packet;
import unnamed.ReloginRequest;
import unnamed.RemoveBookMessage;
import unnamed.ReloginAck;
import unnamed.SessionPrefs;
import unnamed.SosNoticePresenter;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.ToastUtil;
import unnamed.TrafficJamPresenter;
import unnamed.Trip;
import unnamed.TripDao;
import unnamed.BaseFragment;
import unnamed.UpdateStateAck;

public class MainMessageHandler extends ActivityMessageHandler {
    /**
     * Taken once from the activity at construction, and used for every later request, relogin and
     * reply check.
     */
    private MessageRequestManager sessionController;
    /**
     * Holds the timestamp of the last packet given to publish, recorded even when that packet is
     * dropped during a relogin.
     */
    public long lastMessageId;
    /**
     * Wall-clock time of the last packet that publish accepted.
     */
    public long lastMessageTime;
    // when data last came from the operator
    public long lastConnectedTime;
    private DisconnectWatchdog disconnectHandler;
    protected MainActivity activity;

    public MainMessageHandler(MainActivity activity) {
        super(activity);
        this.activity = activity;
        disconnectHandler = new DisconnectWatchdog(activity);
        sessionController = this.activity.getTcpConnection();
    }

    /**
     * Checks run in order: an inactive session gives BUSY, a current book gives IN_TRIP, and
     * otherwise a fragment that implements ConfigProvider supplies the status. Any status other
     * than NONE is sent back at once as an automatic confirmation and returns true, so the new
     * trip is never shown. A ConfigProvider returning NONE lets the trip through.
     */
    private boolean handleBusyState(NewTripMessage message) {
        ConfirmTripMessage.TripStatus config = ConfirmTripMessage.TripStatus.NONE;
        if (!activity.getSession().active) {
            config = ConfirmTripMessage.TripStatus.BUSY;
        } else if (activity.hasCurrentBook()) {
            config = ConfirmTripMessage.TripStatus.IN_TRIP;
        } else if (activity.getCurrentFragment() instanceof ConfigProvider) {
            config = ((ConfigProvider) activity.getCurrentFragment()).getConfig();
        }
        if (config != ConfirmTripMessage.TripStatus.NONE) {
            LogHelper.logDebug(CommonUtils.newBuilder("Thiết bị đang ở trạng thái bận:\nActive:")
                    .append(activity.getSession().active).append("\nHas Trip: ").append(activity.hasCurrentBook())
                    .append("\nmain.getActiveFragment(): ").append(activity.getCurrentFragment().getClass().getSimpleName())
                    .append(" reason = ").append(config).toString());
            ConfirmTripMessage confirmMsg = new ConfirmTripMessage.Builder()
                    .setManual(false)
                    .setLocation(AppContext.getInstance().currentLocation)
                    .setTripCode(message.tripId)
                    .setStatus(config)
                    .build();
            activity.sendTcpMessageNoCheck(confirmMsg);
            return true;
        }
        return false;
    }

    /**
     * Only SOS and traffic-jam replies are routed; any other request type is ignored.
     */
    private void routeAlert(Packet packet) {
        AlertSosAck ack = (AlertSosAck) packet.getRawMessage();
        AlertSosAck.RequestType reqType = ack.type;
        if (reqType == AlertSosAck.RequestType.SOS) {
            SosNoticePresenter.getInstance(activity).onResponse(packet);
        } else if (reqType == AlertSosAck.RequestType.TRAFFIC_JAM) {
            TrafficJamPresenter.getInstance(activity).onResponse(packet);
        }
    }

    /**
     * Acts only while the session is online, so a second logout or failed relogin does not notify
     * or close the client again.
     */
    private void goOffline(Object data) {
        if (activity.getSession().isOnline()) {
            activity.getSession().setStatus(OnlineStatus.OFFLINE);
            // event code for a logout while a trip is active
            activity.getCurrentFragment().notifyEvent(1012, data);
            TcpClient.getInstance().close(false);
        }
    }

    /**
     * Runs before dispatchMessage for every packet that the session controller did not claim. It
     * reaches a trip only when the message carries an id that matches a book the activity holds.
     */
    public void dispatchToTrip(Packet packet) {
        if (packet.getRawMessage() instanceof Identifiable) {
            Identifiable msg = (Identifiable) packet.getRawMessage();
            Trip trip = activity.getBookByNumber(msg.getId());
            if (trip != null) {
                trip.onPacket(packet);
            }
        }
    }

    @OnMessage(index = 2603, message = MessageType.ACK_CONFIRM_TRIP)
    public void onAckConfirmTrip(Packet packet) {
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2610, message = MessageType.ACK_DRIVER_CANCEL)
    public void onAckDriverCancel(Packet packet) {
        DriverCancelAck ack = (DriverCancelAck) packet.getRawMessage();
        // A reply for a book the activity does not hold is dropped.
        if (!activity.hasBookWithNumber(ack.bookNumber)) {
            return;
        }
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2614, message = MessageType.ACK_DRIVER_CMD)
    public void onAckDriverCmd(Packet packet) {
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2647, message = MessageType.ACK_INVITE)
    public void onAckInvite(Packet packet) {
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2696, message = MessageType.ACK_LOGOUT)
    public void onAckLogout(Packet packet) {
        // The logout flag is set and the thread sleeps 300 ms before the result is acted on.
        LogoutAck ack = (LogoutAck) packet.getRawMessage();
        try {
            activity.getSession().logoutPending = true;
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A successful logout records the stop time and leaves with DRIVER_LOGOUT. A failed one
        // only shows a toast and keeps the session.
        if (ack.success) {
            AppPreferences.setDriverStopAppTime(System.currentTimeMillis());
            activity.leaveWithErrorCode(LoginFailureAction.DRIVER_LOGOUT);
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.not_logout);
        }
    }

    @OnMessage(index = 2698, message = MessageType.ACK_RELOGIN)
    public synchronized void onAckRelogin(Packet packet) {
        ReloginAck ack = (ReloginAck) packet.getRawMessage();
        // On failure the ack's sessionKey bytes, decoded as UTF-8, serve as the message text, with
        // a string resource used when they are absent. An active book keeps the screen and only
        // goes offline; otherwise the activity leaves with OPERATOR_LOGOUT. Either way the
        // watchdog is not reset.
        if (!ack.success) {
            activity.getOperatorInfo().setConnectionState(NetworkInfo.State.DISCONNECTED);
            String response = null;
            if (ack.sessionKey != null) {
                response = new String(ack.sessionKey, CommonUtils2.utf8Charset());
            } else {
                response = activity.getString(R.string.relogin_ack_relogin_fail);
            }
            LogHelper.logDebug(response);
            if (activity.isBookActive()) {
                goOffline(response);
                return;
            }
            activity.leaveWithErrorMessage(LoginFailureAction.OPERATOR_LOGOUT, response);
            return;
        }
        // From here on the relogin succeeded, and the packet time becomes the server time.
        SessionPrefs.setServerTime(packet.timestamp);
        ReloginModel reloginResponse = ack.getModel();
        Trip trip = activity.getCurrentBook();
        // The reply's token is adopted only when it is a UUID that differs from the active trip's
        // id, ignoring case. The trip is renamed in storage and in memory, and a new relogin
        // carrying the trip is sent. The handler then returns, so the watchdog reset and the trip
        // update wait for the next ack.
        if (trip != null && trip.isActive() &&
                CommonUtils2.isUuid(reloginResponse.sessionToken) &&
                !trip.tripId.equalsIgnoreCase(reloginResponse.sessionToken)) {
            TripDao.setTripIdAndClearBookId(activity, reloginResponse.sessionToken, trip.tripId);
            trip.tripId = reloginResponse.sessionToken;

            BaseMessage request = ReloginRequest.createWithTrip(activity.getSession(), trip,
                    ConnectionManager.getInstance().sessionKey == null);
            request.async = true;
            sessionController.sendAndShow(request, R.string.reconnect_relogin_wait);
            return;
        }

        // A session key that fails the check against routeId is rejected with a return before
        // reset(), so publish keeps dropping packets other than ACK_RELOGIN.
        if (ack.hasSessionKey()) {
            if (ack.isSessionValid(reloginResponse.routeId)) {
                ConnectionManager.getInstance().sessionKey = ack.sessionKey;
            } else {
                LogHelper.logDebug("Lỗi sai checksum sessionKey");
                return;
            }
        }
        disconnectHandler.reset();
        // A trip carried in the relogin reply replaces the current book, unless it is the trip
        // already held (whose meter goes on). Either that trip or the existing one is then
        // updated from the reply.
        if (reloginResponse.tripInfo != null && reloginResponse.tripInfo.valid
                && (trip == null || !trip.isSameTripId(reloginResponse.token))) {
            trip = new Trip();
            trip.restoreTrip(activity, reloginResponse, activity.getSession().id);
            trip.prepareTrip();
            activity.setCurrentBook(trip);
        }
        if (trip != null) {
            trip.updateFromRelogin(activity, reloginResponse);
            trip.state.perform(activity, trip, false);
        }
        // The visible fragment, when there is one, sees the ack after the trip state has been
        // applied.
        if (activity.getVisibleFragment() != null) {
            activity.getVisibleFragment().onPacket(packet);
        }
    }

    /**
     * Trip settings, GPS and the current fragment see this update, but the fragment sees it only
     * when a map fragment exists and the current fragment is a BaseFragment.
     */
    @OnMessage(index = 2601, message = MessageType.ACK_UPDATE_STATE)
    public void onAckUpdateState(Packet packet) {
        UpdateStateAck ack = (UpdateStateAck) packet.getRawMessage();
        activity.getOperatorInfo().updateState(ack.state);
        activity.getOperatorInfo().updateMode(ack.mode);
        MainHelpers.saveTripData(ack, packet.timestamp);
        MainHelpers.applyTripSettings(activity, ack);
        activity.getTripHelper().applyUpdate(ack);
        activity.getGpsMonitor().handlePacket(packet);
        if (activity.hasMapFragment() && activity.getCurrentFragment() instanceof BaseFragment) {
            activity.getCurrentFragment().onPacket(packet);
        }
    }

    @OnMessage(index = 2607, message = MessageType.CONFIRM_DONE)
    public void onConfirmDone(Packet packet) {
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2642, message = MessageType.FORWARD_TEXT)
    public void onForwardText(Packet packet) {
        ForwardTextMessage msg = (ForwardTextMessage) packet.getRawMessage();
        // Empty or null text is dropped before any fragment sees it.
        if (TextUtils.isEmpty(msg.text)) {
            return;
        }
        activity.getCurrentFragment().onPacket(packet);
    }

    @OnMessage(index = 2693, message = MessageType.INVOKE_RELOGIN)
    public void onInvokeRelogin(Packet packet) {
        sessionController.markRelogin();
    }

    public void onNewTrip(Packet packet) {
        NewTripMessage message = (NewTripMessage) packet.getRawMessage();
        boolean isBusy = handleBusyState(message);
        if (isBusy) {
            return;
        }
        activity.dismissAllDialogFragments();
        activity.getCurrentFragment().onPacket(packet);
    }

    public void onOperatorCancel(Packet packet) {
        OperatorCancelMessage cancelMsg = (OperatorCancelMessage) packet.getRawMessage();
        if (!activity.hasBookWithNumber(cancelMsg.bookNumber)) {
            return;
        }
        String cancelTitle = cancelMsg.title;
        // A missing or empty title falls back to a string resource and is written back into the
        // message. The title is then attached to the packet for the fragment.
        if (cancelTitle == null || cancelTitle.isEmpty()) {
            cancelTitle = activity.getString(R.string.operator_cancel_title);
            cancelMsg.title = cancelTitle;
        }
        packet.attachment = cancelMsg.title;
        MainHelpers.notifyWithVibration(activity, MessageType.OPERATOR_CANCEL);
        activity.getCurrentFragment().onPacket(packet);
    }

    public void onOperatorCatched(Packet packet) {
        OperatorCatchedMessage msg = (OperatorCatchedMessage) packet.getRawMessage();
        if (!activity.hasBookWithNumber(msg.bookNumber)) {
            return;
        }
        activity.getCurrentFragment().onPacket(packet);
    }

    public void onOperatorCmd(Packet packet) {
        OperatorCmdMessage msg = (OperatorCmdMessage) packet.getRawMessage();
        if (!activity.hasBookWithNumber(msg.bookNumber)) {
            return;
        }
        activity.getCurrentFragment().onPacket(packet);
    }

    public void onOperatorLogout(Packet packet) {
        OperatorLogoutMessage ack = (OperatorLogoutMessage) packet.getRawMessage();
        activity.getOperatorInfo().setConnectionState(NetworkInfo.State.DISCONNECTED);
        if (activity.isBookActive()) {
            goOffline(ack.message);
        } else {
            activity.leaveWithErrorMessage(LoginFailureAction.OPERATOR_LOGOUT, ack.message);
        }
    }

    public void onRemoveBook(Packet packet) {
        // Acts only when there is a current book, the message names a held book, and the current
        // book is ongoing.
        if (!activity.hasCurrentBook()) {
            return;
        }
        RemoveBookMessage ack = (RemoveBookMessage) packet.getRawMessage();
        if (!activity.hasBookWithNumber(ack.bookNumber) || !activity.getCurrentBook().isOngoing()) {
            return;
        }
        // A cancel for the current trip is sent to the server before the user is told.
        activity.sendTcpMessageNoCheck(new CancelTripMessage(activity.getCurrentBook().getTripId()));
        if (TextUtils.isEmpty(ack.message)) {
            ack.message = activity.getString(R.string.trip_removed_alert);
        }
        // A status code of zero or below sends no removal notice.
        if (activity.getCurrentBook().statusCode > 0) {
            StatusTable.notifyRemoved(activity, activity.getSession(), activity.getCurrentBook().statusCode);
        }
        // A Handler created without a looper uses the calling thread's looper, and the reset with
        // the message runs 2000 ms later.
        new Handler().postDelayed(() -> activity.resetMain(ack.message), 2000);
    }

    public void onSendNews(Packet packet) {
        NotifyItem item = ((NotificationItem) packet.getRawMessage()).toNotifyItem();
        // The notification is tagged IN_TRIP only when a current book exists and is ongoing, and
        // OUT_TRIP otherwise.
        if (activity.getCurrentBook() != null && activity.getCurrentBook().isOngoing()) {
            item.tripType = NotifyItem.TripType.IN_TRIP;
        } else {
            item.tripType = NotifyItem.TripType.OUT_TRIP;
        }
        activity.notifySendNews(item);
    }

    public void dispatchMessage(Packet packet) {
        // The activity sees every packet before the switch, including types that the switch
        // ignores.
        activity.onMessageDispatched(packet);
        switch (packet.messageType) {
            // Nothing beyond the activity's own notice is done for this type.
            case ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER:
                break;
            case ACK_ALERT_FAR_VEHICLE_CLIENT:
                activity.getGpsMonitor().processPacket(packet);
                activity.getCurrentFragment().onPacket(packet);
                break;
            case ACK_ALERT_SOS:
                routeAlert(packet);
                break;
            case ACK_CONFIRM_TRIP:
                onAckConfirmTrip(packet);
                break;
            case ACK_CREATE_GUEST_BOOK:
                GuestBookPresenter.getInstance(activity).onResponse(packet);
                break;
            case ACK_DRIVER_CANCEL:
                onAckDriverCancel(packet);
                break;
            case ACK_DRIVER_CMD:
                onAckDriverCmd(packet);
                break;
            case ACK_INVITE:
                onAckInvite(packet);
                break;
            case ACK_LOGOUT:
                onAckLogout(packet);
                break;
            case ACK_RELOGIN:
                onAckRelogin(packet);
                break;
            case ACK_UPDATE_STATE:
                onAckUpdateState(packet);
                break;
            case CONFIRM_DONE:
                onConfirmDone(packet);
                break;
            case INVOKE_RELOGIN:
                onInvokeRelogin(packet);
                break;
            case FORWARD_TEXT:
                onForwardText(packet);
                break;
            case NEW_TRIP:
                onNewTrip(packet);
                break;
            case OPERATOR_CANCEL:
                onOperatorCancel(packet);
                break;
            case OPERATOR_CATCHED:
                onOperatorCatched(packet);
                break;
            case OPERATOR_CMD:
                onOperatorCmd(packet);
                break;
            case OPERATOR_LOGOUT:
                onOperatorLogout(packet);
                break;
            case REMOVE_BOOK:
                onRemoveBook(packet);
                break;
            // Each request starts a new ReportSender for this packet.
            case REQUEST_SEND_LOG:
                new ReportSender(activity, packet).start();
                break;
            case SEND_NEWS:
                onSendNews(packet);
                break;
            default:
                // Types without a case go straight to the current fragment.
                activity.getCurrentFragment().onPacket(packet);
                break;
        }
    }

    @Override
    @WorkerThread
    public void onConnectionStateChanged(NetworkInfo.State state, Packet message) {
        ReloginRequest reloginRequest = sessionController.createReconnectMessage(state, message);
        // Marked not async, unlike the relogin that onAckRelogin sends when it adopts a new trip
        // id.
        reloginRequest.async = false;
        disconnectHandler.checkDisconnect(reloginRequest);
    }

    @Override
    public boolean isConnected() {
        return activity.netReceiver.isOnline();
    }

    @Override
    protected void onReady() {
        try {
            if (activity != null && !activity.isFinishing()) {
                if (activity.getCurrentFragment() instanceof Refreshable) {
                    ((Refreshable) activity.getCurrentFragment()).onRefresh();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        }
    }

    @Override
    public void onMessage(Packet packet) {
        MessageType type = packet.messageType;
        // ACK_UPDATE_STATE skips the session controller and trip routing and goes straight to
        // dispatch.
        if (type != MessageType.ACK_UPDATE_STATE) {
            // When the controller reports the type as a reply to its own request, processing stops
            // here, so the connection time is not updated.
            boolean ok = sessionController.completeRequest(type);
            if (ok) /* message is handled by sessionController */{
                return;
            }
            dispatchToTrip(packet);
        }
        // assume that operator is kind of connected after receive some data
        activity.getOperatorInfo().setConnectionState(NetworkInfo.State.CONNECTED);
        lastConnectedTime = System.currentTimeMillis();
        dispatchMessage(packet);
    }

    @Override
    public synchronized void publish(Packet packet) {
        LogHelper.logTcpMessage(packet);
        lastMessageId = packet.timestamp;
        // While the watchdog is reconnecting, only the relogin ack gets through; the rest are
        // logged and lost, not queued.
        if (disconnectHandler.reloginInProgress && packet.messageType != MessageType.ACK_RELOGIN) {
            LogHelper.logDebug("Đang relogin nên không xử lý message này: " + packet.messageType);
            return;
        }
        lastMessageTime = System.currentTimeMillis();
        // Accepted packets reset the controller's state before being passed on.
        sessionController.resetState();
        sendMessage(packet);
    }

    /**
     * Takes a packet made on the device as if the server had sent it.
     */
    public void send(Packet packet) {
        // Goes through the same relogin gate and timing as a server packet.
        publish(packet);
    }

    /**
     * Routes a packet made on the device straight to its handler.
     */
    public void dispatch(Packet packet) {
        // Skips the relogin gate, the session controller, trip routing and the connected-state
        // update.
        dispatchMessage(packet);
    }
}
