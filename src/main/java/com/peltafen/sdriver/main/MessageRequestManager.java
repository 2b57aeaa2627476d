/*
 * Runs the request and acknowledgement cycle between MainActivity and ConnectionManager. A worker
 * thread calls periodicCheck repeatedly. Once enough polling has built up, it posts MSG_TICK to a
 * main-looper handler, checks the ACK and relogin timeouts, and sends a refreshed VehicleStatus.
 * Requests that expect an ACK go into pendingMessages under their ack type and get a delayed
 * timeout on the shared handler. completeRequest marks them done, and onTimeout resets the
 * counters and then retries, relogins or notifies the current fragment. Timeout exceptions leave
 * periodicCheck unchecked, so the caller sees them. Scheduling a timeout or completing a request
 * removes every callback on the handler, including a queued MSG_TICK.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.common.TripStateAction;

import java.util.concurrent.TimeoutException;

import unnamed.AppContext;
import unnamed.LogHelper;
import unnamed.R;
import unnamed.BaseMessage;
import unnamed.BluetoothWriteException;
import unnamed.ConnectionCallback;
import unnamed.ConnectionError;
import unnamed.ConnectionManager;
import unnamed.LoadingDialogHelper;
import unnamed.EventResult;
import unnamed.Identifiable;
import unnamed.MessageType;
import unnamed.Packet;
import unnamed.ReloginRequest;
import unnamed.SessionPrefs;
import unnamed.Trip;
import unnamed.VehicleStatus;
import unnamed.TripStateStore;

public class MessageRequestManager implements ConnectionCallback, Handler.Callback {
    /**
     * checkAckTimeout compares before it adds 3000. The sequence is 0, 3000, … 15000, so the sixth
     * check throws.
     */
    public static final int TIMEOUT_MS = 15000;
    /**
     * reloginWaitMs grows by 3000 before the comparison: 3000 is below this value, 6000 is not.
     * The second offline check after a relogin was sent therefore throws TIMEOUT_CONNECTION.
     */
    public static final int RELOGIN_WAIT_MS = 5000;
    /**
     * Posted by periodicCheck and acted on by handleMessage, which runs on the main thread.
     */
    public static final int MSG_TICK = 1;
    public static final int MSG_RESTART = 2;
    private MainActivity activity;
    /**
     * At most one countdown is kept. startCountdown cancels the previous one, and completeRequest
     * and the startCountdown timeout cancel it and null it.
     */
    protected MessageTimer countdownTimer;
    /**
     * Built on the main looper, so handleMessage and every delayed timeout Runnable run on the UI
     * thread. removeCallbacksAndMessages(null) clears both ticks and timeouts at once.
     */
    protected Handler handler;
    /**
     * danh sách các message đang chờ nhận phản hồi (ACK)
     */
    protected ArrayMap<MessageType, BaseMessage> pendingMessages;
    /**
     * A single VehicleStatus instance, refreshed by sendStatusUpdate before each send rather than
     * recreated.
     */
    public VehicleStatus dispatcher;
    /**
     * Grows by 3000 on each checkAckTimeout call. resetCounters, resetState and the throw itself
     * set it back to 0.
     */
    private int ackWaitMs;
    /**
     * Polling time counted at 200 per periodicCheck call until it reaches 3000.
     */
    private int pollMs = 0;
    private long reloginWaitMs = 0;
    /**
     * sendMessage rewrites this for every non-LOOPER message, so any later message of another type
     * clears it.
     */
    private boolean reloginSent;
    /**
     * Set by markRelogin and consumed by the next periodicCheck.
     */
    private boolean reloginRequested = false;

    public MessageRequestManager(MainActivity activity) {
        this.activity = activity;
        this.dispatcher = new VehicleStatus();
        this.handler = new Handler(activity.getMainLooper(), this);
        pendingMessages = new ArrayMap<>();
    }

    /**
     * Throws once the counter has already reached TIMEOUT_MS and resets it first, so the count
     * starts again from 0 after a timeout.
     */
    private void checkAckTimeout() throws TimeoutException {
        if (ackWaitMs >= TIMEOUT_MS) {
            ackWaitMs = 0;
            throw new TimeoutException("Thời gian không nhận được AckUpdateStatusMessage:");
        }
        ackWaitMs += 3000;
    }

    /**
     * Nếu mạng đã kết nối, bỏ qua.
     * Nếu chưa gửi ReloginMessage thì yêu cầu relogin,
     * ...nếu đã gửi ReloginMessage mà quá thời gian RELOGIN_WAIT_MS chưa nhận ACK thì báo timeout
     */
    private void checkReloginTimeout() throws BluetoothWriteException {
        // While the network is up nothing is counted, and reloginWaitMs keeps whatever value it
        // had.
        if (BlackboxStatusManager.isNetworkConnected()) {
            return;
        }
        // Offline with no relogin sent yet: every check throws INVOKE_RELOGIN until a RELOGIN
        // message goes out through sendMessage.
        if (!reloginSent) {
            throw new BluetoothWriteException(ConnectionError.INVOKE_RELOGIN, "Thiết bị đang mất kết nối mạng, chưa gửi ReloginMessage");
        } else {
            reloginWaitMs += 3000;
            if (reloginWaitMs >= RELOGIN_WAIT_MS) {
                reloginWaitMs = 0;
                throw new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION, "đã gửi ReloginMessage, đang đợi ACK-RELOGIN");
            }
        }
    }

    /**
     * gửi thông tin {@link VehicleStatus} lên server
     */
    private void sendStatusUpdate() {
        // Refreshes the shared status from the app context, the current trip and the session. It
        // then sends it through sendMessage, so it is never registered in pendingMessages and has
        // no timeout.
        dispatcher.update(AppContext.getInstance(), activity.getCurrentBook(), activity.getSession());
        sendMessage(dispatcher);
    }

    /**
     * kiểm tra ngược lại xem ack có được trả về hay không
     */
    @Override
    @WorkerThread
    public void periodicCheck() {
        try {
            // The flag is cleared and the cipher key removed before throwing, so one markRelogin
            // call causes exactly one INVOKE_RELOGIN.
            if (reloginRequested) {
                reloginRequested = false;
                SessionPrefs.removeCipherKey();
                throw new BluetoothWriteException(ConnectionError.INVOKE_RELOGIN, "Yêu cầu kết nối lại để lấy thông tin mới nhất");
            }
            // At 200 per call, fifteen calls bring pollMs to 3000 and the sixteenth runs this
            // block.
            if (pollMs >= 3000) {
                pollMs = 0;
                // The tick is posted before the checks, so the UI still gets its update even when
                // a check below throws.
                handler.sendEmptyMessage(MSG_TICK);
                // Order matters: an ACK timeout is reported before any relogin condition, and the
                // status is sent only when both checks pass.
                checkAckTimeout();
                checkReloginTimeout();
                sendStatusUpdate();
            } else {
                // 200ms
                pollMs += 200;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the original Throwable itself. This throw only satisfies the
            // compiler and is never reached.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void resetCounters() {
        this.ackWaitMs = 0;
        this.pollMs = 0;
    }

    /**
     * Only Identifiable messages are routed, looked up by their id. A message with no matching
     * trip is dropped without notice.
     */
    public void dispatchToSession(BaseMessage message) {
        if (message instanceof Identifiable) {
            Identifiable idd = (Identifiable) message;
            Trip trip = activity.getBookByNumber(idd.getId());
            if (null != trip) {
                trip.dispatch(message);
            }
        }
    }

    public void cancelAll() {
        // Drops every pending timeout Runnable and MSG_TICK first, then marks each pending request
        // done and cancels it. The entries stay in the map.
        handler.removeCallbacksAndMessages(null);
        BaseMessage request;
        for (int i = 0; i < pendingMessages.size(); i++) {
            request = pendingMessages.valueAt(i);
            if (request != null) {
                request.done = true;
                request.cancel();
            }
        }
    }

    /**
     * Resets the TCP connection state and empties pendingMessages. A ReloginRequest carried by the
     * packet is reused and registered under its ack type. Otherwise a new request is built, in
     * soft mode when the manager has no channel, and is not registered.
     */
    public ReloginRequest createReconnectMessage(NetworkInfo.State state, Packet packet) {
        ReloginRequest req;
        activity.getTcpConnection().resetState();
        pendingMessages.clear();
        if (packet != null && packet.getRawMessage() instanceof ReloginRequest) {
            req = (ReloginRequest) packet.getRawMessage();
            pendingMessages.put(req.getAckType(), req);
        } else {
            ConnectionManager manager = ConnectionManager.getInstance();
            boolean soft = manager.channel == null;
            req = ReloginRequest.createWithTrip(activity.getSession(), activity.getCurrentBook(), soft);
        }
        return req;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_TICK does work; every message, handled or not, is reported as consumed.
        switch (msg.what) {
            case MSG_TICK:
                // mỗi 3 giây sẽ nhảy vào
                activity.onStatusUpdate(3000);
                break;
        }
        return true;
    }

    public long getAckWaitMs() {
        return ackWaitMs;
    }

    public VehicleStatus getDispatcher() {
        return dispatcher;
    }

    /**
     * Returns true only when the request was already done. It returns false both when no request
     * is pending and when this call completes it. Completing hides the loading dialog, stops the
     * countdown and removes all handler callbacks. The entry stays in the map, with isPending now
     * false.
     */
    public boolean completeRequest(MessageType msgType) {
        BaseMessage req = pendingMessages.get(msgType);
        if (req != null) {
            if (req.done) {
                return true;
            }
            req.done = true;
            req.cancel();
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            LoadingDialogHelper.hideLoading(activity);
            handler.removeCallbacksAndMessages(null);
        }
        return false;
    }

    public boolean isPending(MessageType msgType) {
        BaseMessage req = pendingMessages.get(msgType);
        return req != null && !req.done;
    }

    /**
     * resetState runs first. A retry listener takes precedence over the execution mode. RELOGIN
     * mode sends a relogin, and DO_IN_UI wraps the request in a Packet for the current fragment.
     * Any other mode only resets.
     */
    public void onTimeout(@NonNull final BaseMessage request) {
        LogHelper.logDebug("onHandleTimeout: xử lý timout cho message: " + request.getMessageType() + "\n" + request.getAckType() + "\nLớp nhận: " + activity.getCurrentFragment().getClass().getSimpleName());
        resetState();
        if (request.getRetryListener() != null) {
            request.getRetryListener().onRetry(request);
            return;
        }
        if (request.getExecutionMode() == BaseMessage.ExecutionMode.RELOGIN) {
            sendRelogin(request);
        } else if (request.getExecutionMode() == BaseMessage.ExecutionMode.DO_IN_UI) {
            Packet packet = new Packet();
            packet.setRawMessage(request);
            EventResult.Type timeoutType = EventResult.Type.TIMEOUT;
            activity.getCurrentFragment().notifyEvent(1, packet);
        }
    }

    /**
     * Unlike resetCounters, this also clears relogin tracking, so the next offline check asks for
     * a relogin again.
     */
    public void resetState() {
        ackWaitMs = 0;
        reloginWaitMs = 0;
        reloginSent = false;
    }

    /**
     * Copies the compression flag, callback and type into the packet. LOOPER-mode messages skip
     * trip dispatch and leave reloginSent untouched.
     */
    public <T> void sendMessage(@NonNull BaseMessage request) {
        Packet packet = new Packet(request);
        packet.compressed = request.compressed;
        packet.setCallback(request.getCallback());
        packet.messageType = request.getMessageType();
        if (request.getMessageType().getConnectionMode() != MessageType.ConnectionMode.LOOPER) {
            dispatchToSession(request);
            reloginSent = request.getMessageType() == MessageType.RELOGIN;
        }
        ConnectionManager.getInstance().send(packet);
    }

    public <T> void sendAndShow(@NonNull BaseMessage request, T content) {
        sendWithTimeout(request, content, true);
    }

    /**
     * Only messages with an ack type get the loading dialog (when progress is true), a pending
     * entry and a timeout. The message is sent in every case.
     */
    public <T> void sendWithTimeout(@NonNull final BaseMessage message, T content, final boolean progress) {
        if (message.getAckType() != null) {
            if (progress) {
                LoadingDialogHelper.showLoading(activity, content);
            }
            message.done = false;
            pendingMessages.put(message.getAckType(), message);
            // Clearing all callbacks leaves only the newest request with a live timeout. An
            // earlier pending request then no longer times out, and any queued MSG_TICK is
            // dropped.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.hideLoading(activity);
                    // The loading dialog is hidden even when completeRequest already marked the
                    // message done, but onTimeout runs only for undone messages.
                    if (!message.done) {
                        onTimeout(message);
                    }
                    message.done = true;
                }
            }, message.getTimeout() * 1000L);
        } else if (message.getAckType() != null) {
            pendingMessages.remove(message.getAckType());
        }
        sendMessage(message);
    }

    public void sendRelogin(@NonNull BaseMessage request) {
        LogHelper.logDebug("sendReloginMessageWhenTimeout thực hiện relogin cho " + request.getMessageType());
        ReloginRequest req;
        // A timed-out ReloginRequest is retried with a higher version. Once the version has
        // reached 3, the session is closed and the account left with ERROR_RELOGIN_RETRY instead
        // of resending.
        if (request instanceof ReloginRequest) {
            req = (ReloginRequest) request;
            if (req.version >= 3) {
                activity.closeSession();
                WorkedTranferData worked = new WorkedTranferData();
                worked.listener = LoginFailureAction.ERROR_RELOGIN_RETRY;
                activity.leaveAccount(worked);
                return;
            }
            // The trip state code and remark are copied into the retry. With no current trip,
            // WAITING is used and the remark is left as it was.
            if (activity.getCurrentBook() != null) {
                req.status = (byte) activity.getCurrentBook().state.getCode();
                req.remark = activity.getCurrentBook().remark;
            } else {
                req.status = (byte) TripStateAction.WAITING.getCode();
            }
            req.version++;
        } else {
            req = ReloginRequest.createWithTrip(activity.getSession(), activity.getCurrentBook(), false);
        }
        req.compressed = true;
        LogHelper.logValue(req);
        // Going through sendAndShow shows the version in the dialog and arms a timeout. Another
        // timeout comes back through onTimeout to sendRelogin, forming the retry loop.
        sendAndShow(req, activity.getString(R.string.reconnect_relogin_number, req.version));
    }

    /**
     * gửi thông điệp và đặt thời gian chờ.
     *
     * @param message message
     * @return MessageTimer
     */
    public MessageTimer startCountdown(@NonNull final BaseMessage message) {
        if (message.getAckType() != null) {
            message.done = false;
            pendingMessages.put(message.getAckType(), message);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (message.done) {
                        return;
                    }
                    LoadingDialogHelper.hideLoading(activity);
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    onTimeout(message);
                    message.done = true;
                }
            }, message.getTimeout() * 1000L);
        } else if (message.getAckType() != null) {
            pendingMessages.remove(message.getAckType());
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        long timeout = message.getTimeout();
        long interval = message.getIntervalSeconds();
        // Keeps the total longer than one interval. Timeout 5 with interval 5 becomes 6 s, so the
        // timer does not finish within one interval.
        if (timeout <= interval) {
            timeout = interval + 1;
        }
        countdownTimer = new MessageTimer(message, timeout * 1000, interval * 1000);
        countdownTimer.start();
        return countdownTimer;
    }

    public void refreshStatus() {
        sendStatusUpdate();
    }

    /**
     * Sends the driver's lineup nodes to the server, which answers with ACK_UPDATE_LINEUP_STATE.
     */
    public void saveStateStore(TripStateStore store) {
        // Sent without ack registration or timeout, so no loading dialog or onTimeout follows.
        sendMessage(store);
    }

    public void refreshStatusFlag(boolean includeFlags) {
        sendStatusUpdate();
    }

    public void markRelogin() {
        // Only sets a flag; the relogin happens on the worker thread at the next periodicCheck.
        reloginRequested = true;
    }

    /**
     * ném lại exception (kể cả checked exception) mà không cần khai báo
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception propagates unchanged without
        // being declared.
        throw (T) thrown;
    }

    public interface MessageFilter {
        boolean accept(VehicleStatus item);
    }

    /**
     * countdown timer cho request
     */
    public class MessageTimer extends CountDownTimer {

        private BaseMessage request;

        public MessageTimer(BaseMessage request, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.request = request;
        }

        /**
         * Stops ticking and marks the request done, so the startCountdown timeout Runnable returns
         * early.
         */
        public void expire() {
            cancel();
            request.done = true;
        }

        @Override
        public void onFinish() {
            // Reports completion to the listener but does not set done.
            if (request != null && request.getListener() != null) {
                request.getListener().onDone(request);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (request == null) {
                return;
            }
            // Resends on every tick while there is no listener or it is not cancelled. On
            // cancellation it cancels the request, stops the timer and calls onDone once.
            if (null == request.getListener() || !request.getListener().isCancelled()) {
                sendMessage(request);
            } else {
                request.cancel();
                expire();
                request.getListener().onDone(request);
            }
        }
    }
}
