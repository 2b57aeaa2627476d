/*
 * Drives the login exchange over the TCP connection for LoginActivity. sendLogin sends either a
 * fresh login or a relogin with the current trip through sendRequestWithWaiting, which shows a
 * loading dialog and arms a timeout on the inherited handler. onMessage hides the loading, cancels
 * that timeout and routes ACK_LOGIN and ACK_RELOGIN replies. onAckLogin checks server time,
 * company and session key before storing the key. onAckRelogin restores or discards the local trip
 * and counts failed relogin attempts before ending the session.
 */
package com.peltafen.sdriver.login;

import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.peltafen.model.parcelable.ReloginModel;
import com.peltafen.sdriver.main.common.TripStateAction;

import unnamed.ActivityMessageHandler;
import unnamed.R;
import unnamed.BaseMessage;
import unnamed.CommonUtils2;
import unnamed.ConfirmDialog;
import unnamed.ConnectionManager;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.LoginAck;
import unnamed.OnMessage;
import unnamed.MessageType;
import unnamed.Packet;
import unnamed.ReloginAck;
import unnamed.ReloginRequest;
import unnamed.SessionPrefs;
import unnamed.TcpClient;
import unnamed.Trip;
import unnamed.TripDao;

public class LoginMessageHandler extends ActivityMessageHandler {

    private LoginActivity activity;
    /**
     * Counts relogin failures whose trip upload also failed; onAckRelogin uses it to decide when
     * to end the session.
     */
    private int reloginRetryCount;

    public LoginMessageHandler(LoginActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public MessageType toMessageType(int messageId) {
        return MessageType.fromCode(messageId);
    }

    @Override
    public void onMessage(Packet packet) {
        LoadingDialogHelper.hideLoading(activity);
        // Any incoming packet, handled below or not, removes every pending callback, including the
        // timeout posted by sendRequestWithWaiting.
        handler.removeCallbacksAndMessages(null);
        TcpClient.getInstance().interruptThread();
        switch (packet.messageType) {
            case ACK_LOGIN:
                onAckLogin(packet);
                break;
            case ACK_RELOGIN:
                onAckRelogin(packet);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionStateChanged(NetworkInfo.State state, Packet packet) {
    }

    @Override
    protected void onReady() {
    }

    public void sendLogin() {
        SessionPrefs.removeCipherKey();
        BaseMessage request;
        // An inactive session gets a new login request; otherwise a relogin request carries the
        // session and the current trip.
        if (activity.isSessionInactive()) {
            request = activity.buildLoginRequest();
        } else {
            request = ReloginRequest.createWithTrip(activity.getSession(), activity.currentTrip, true);
        }
        sendRequestWithWaiting(request, R.string.dialog_waiting_title);
    }

    public <T> void sendRequestWithWaiting(@NonNull BaseMessage request, T message) {
        LoadingDialogHelper.showLoading(activity, message);
        // Earlier callbacks are removed so at most one timeout is pending. The timeout is in
        // seconds: a getTimeout() of 30 fires the restart alert after 30000 ms, unless a reply or
        // a send failure cancels it first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            LoadingDialogHelper.hideLoading(activity);
            activity.showLoginFailRestart(R.string.login_long_time);
        }, request.getTimeout() * 1000);
        request.setSendCallback((status, packet) -> {
            // A send failure cancels the timeout, so the timeout alert does not follow the failure
            // alert.
            if (status == Packet.SendStatus.SENT_FAIL) {
                handler.removeCallbacksAndMessages(null);
                LoadingDialogHelper.hideLoading(activity);
                activity.showLoginFailRestart(R.string.login_alert_false);
            }
            return false;
        });
        Packet p = new Packet(request);
        p.setCallback(request.getCallback());
        ConnectionManager.getInstance().send(p);
    }

    @Override
    public boolean isConnected() {
        return activity.isNetworkConnected();
    }

    /**
     * Xử lý gói tin đăng nhập
     */
    @OnMessage(index = 2600, message = MessageType.ACK_LOGIN)
    public void onAckLogin(Packet packet) {
        LoginAck loginAck = (LoginAck) packet.getRawMessage();
        // Local trips are deleted before the server time check, so they are gone even when the
        // reply is rejected for a bad time.
        TripDao.deleteAllTrips(activity);
        if (!activity.checkServerTimeDiff(packet.timestamp)) {
            // Server Time không đúng
            return;
        }
        switch (loginAck.result) {
            case SUCCESS:
                // Success is accepted only when the company id matches the session profile and the
                // session key is valid; either mismatch shows a failure and leaves the stored key
                // unchanged. On acceptance the key is stored and the server time, sent in seconds,
                // is saved as a long in ms, e.g. 5 s becomes 5000 ms without int overflow.
                if (activity.getSession().profile.companyId != loginAck.companyId) {
                    activity.showLoginFail(R.string.login_alert_wrong_company_id);
                    return;
                }
                if (!loginAck.isValidSessionKey()) {
                    activity.showLoginFail(R.string.wrong_sessionKey_by_transfer);
                    return;
                }
                // Lưu lại session key
                ConnectionManager.getInstance().sessionKey = loginAck.sessionKey;
                // Lưu lại thời gian của server
                SessionPrefs.setServerTime(loginAck.serverTimeSec * 1000L);
                activity.onLoginResponse(loginAck);
                break;
            case WRONG_CODE:
                activity.showErrorAlert(LoginAck.Result.WRONG_CODE.getMessageRes(), false);
                break;
            case ACOUNT_DELETE:
                activity.showLoginFail(loginAck.message);
                break;
            case UPDATE_SW:
                // An update result still goes through onLoginSuccess, then the TCP connection is
                // closed.
                activity.onLoginSuccess(loginAck);
                TcpClient.getInstance().disconnect();
                break;
            case SyncGatewayInfo:
                new ConfirmDialog.Builder()
                        .setMessage(loginAck.result.getMessageRes())
                        .setButtonText(R.string.btn_restart)
                        .setOnConfirm((v) -> activity.restartApp())
                        .show(activity);
                TcpClient.getInstance().disconnect();
                break;
            case WRONG_COMPANY:
                activity.showRetryDialog(LoginAck.Result.WRONG_COMPANY.getMessageRes(), false);
                break;
            case REQUIRE_RELOGIN:
                TcpClient.getInstance().disconnect();
                activity.onReloginResponse(loginAck);
                break;
            default:
                // Unlisted results fall back to the result's string resource when the server sent
                // no message.
                if (TextUtils.isEmpty(loginAck.message)) {
                    loginAck.message = activity.getString(loginAck.result.getMessageRes());
                }
                activity.showLoginFail(loginAck.message);
                break;
        }
    }


    /**
     * Lệnh phản hồi nhận được khi gửi gói tin yêu cầu kiểm tra lại book
     */
    @OnMessage(index = 2698, message = MessageType.ACK_RELOGIN)
    public void onAckRelogin(Packet packet) {
        ReloginAck ack = (ReloginAck) packet.getRawMessage();
        if (!ack.success) {
            activity.uploadWorkedTrip((success) -> {
                // Trace: with the counter at 0, 1 and 2, a failed upload raises it by one,
                // reaching 3. The next failed reply then ends the session, and so does any
                // successful upload at once.
                if (success || reloginRetryCount >= 3) {
                    activity.showLoginFail(R.string.login_lost_session);
                    TripDao.deleteAllTrips(activity);
                    activity.setInWorkState(null);
                } else {
                    reloginRetryCount++;
                }
            });
            return;
        }
        if (!activity.checkServerTimeDiff(packet.timestamp)) {
            // Server Time không đúng
            return;
        }
        // Lấy dữ liệu
        ReloginModel data = ack.getModel();

        LogHelper.logValue(data);

        // An invalid session for the route uploads the worked trip and then shows the not-session
        // failure.
        if (!ack.isSessionValid(data.routeId)) {
            activity.uploadWorkedTrip((success) -> activity.showLoginFailNotSessionKey());
            return;
        }
        // Runs when the local trip is active, the server's session token is a UUID and it differs,
        // ignoring case, from the local book id. The worked trip is uploaded, local trips are
        // deleted and LoginTask restarts the login flow; a non-UUID token skips this check.
        if (activity.currentTrip != null && activity.currentTrip.isActive()
                && CommonUtils2.isUuid(data.sessionToken) && !activity.currentTrip.bookId.equalsIgnoreCase(data.sessionToken)) {
            LogHelper.logDebug("kiểm tra book hiện thời ở applx lại khác book có tồn tại trên server thì");
            activity.uploadWorkedTrip((success) -> {
                // xóa book trên máy
                TripDao.deleteAllTrips(activity);
                // chạy tiếp luồng đăng nhập
                new LoginTask(activity, LoginMessageHandler.this).execute();
            });
            return;
        }
        /*
         * Lưu lại session key
         */
        ConnectionManager.getInstance().sessionKey = ack.sessionKey;

        TripStateAction state = TripStateAction.fromCode(data.status);
        switch (state) {
            case NONE:
            case OFFLINE:
                showOperatorFailLogout();
                break;
            // A trip is restored only from valid trip info whose state code is past WAITING. In
            // either case the packet timestamp is stored as server time and relogin continues.
            default:
                // Khôi phục nhiệm vụ chuyến hiện tại cho driver
                if (data.tripInfo != null && data.tripInfo.valid && state.getCode() > TripStateAction.WAITING.getCode()) {
                    Trip trip = new Trip();
                    trip.restoreTrip(activity, data, activity.getSession().sessionId);
                }

                SessionPrefs.setServerTime(packet.timestamp);
                activity.relogin(data);
                break;
        }
    }

    /**
     * Trips are deleted right after the dialog is shown, before the user confirms; confirming
     * clears the in-work state.
     */
    private void showOperatorFailLogout() {
        activity.uploadWorkedTrip((success) -> {
            LoadingDialogHelper.hideLoading(activity);
            new ConfirmDialog.Builder()
                    .setMessage(R.string.relogin_operator_fail_logout)
                    .setOnConfirm((v) -> activity.setInWorkState(null))
                    .show(activity);
            TripDao.deleteAllTrips(activity);
        });
    }
}
