/*
 * Routes server packets for the wait screen by message type in onResponse. The handlers pass
 * results to the fragment, to the optional around-trip and lineup callbacks, or to the new-trip
 * controller. It also counts update-state acks that still carry a book id. Each such ack raises
 * retryCount, every third one starting with the first marks the TCP connection for relogin, and
 * once the count passes 9 the activity leaves with WORKED_OUT. The count is then pinned at -1 so
 * the leave happens once. checkReloginLimit applies the same limit from outside.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Handler;
import android.text.TextUtils;

import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.DriverCmdAck;
import unnamed.ForwardTextMessage;
import unnamed.GeoPlace;
import unnamed.LogHelper;
import unnamed.MessageType;
import unnamed.NodeMessage;
import unnamed.OnMessage;
import unnamed.Packet;
import unnamed.ResultCallback2;
import unnamed.SessionCallback;
import unnamed.ToastUtil;
import unnamed.NewTripController;
import unnamed.UpdateStateAck;

/**
 * Thực hiện bộ xử lý các tương tác với tcp handler
 */
public class TripWaitMessageHandler implements SessionCallback {
    /**
     * This is the relogin interval used by handleAckUpdateStatus, not a cap on total attempts.
     */
    private final int maxRetries = 3;
    /**
     * -1 marks that the leave has already happened; any other value is the number of book-id acks
     * seen so far.
     */
    private byte retryCount = 0;

    protected Handler handler;
    protected NewTripController messageSender;
    protected AppSettings.Profile settings;
    protected MainActivity activity;
    private TripWaitFragment fragment;
    private ResultCallback2<GeoPlace> aroundTripCallback;
    private ResultCallback2<NodeMessage> lineupCallback;

    public TripWaitMessageHandler(TripWaitFragment tripWaitFragment) {
        this.fragment = tripWaitFragment;
        this.activity = tripWaitFragment.getMainActivity();
        this.settings = AppSettings.getProfile();
        this.messageSender = createMessageSender();
    }

    /**
     * xử lý phản hồi cập nhật trạng thái khi server vẫn gửi bookid
     */
    private void handleAckUpdateStatus(UpdateStateAck updateStateAck) {
        // Acks with a book id mark relogin when the count is 0, 3, 6 and 9, before it is
        // incremented. The eleventh such ack arrives with a count of 10, which is above 9 and ends
        // the session.
        if (retryCount == -1) {
            return;
        } else if (retryCount > 9) {
            // để xử lý lỗi của server khi trả về trạng thái driverstep = 2 nhưng vẫn gửi bookid
            LogHelper.logDebug("doAckUpdateStatusMessage: dể xử lý lỗi của server khi trả về trạng thái driverstep = 2 nhưng vẫn gửi bookid");
            retryCount = -1;
            activity.leaveWithErrorCode(LoginFailureAction.WORKED_OUT);
        } else {
            // An empty book id neither advances nor resets the count.
            if (!TextUtils.isEmpty(updateStateAck.bookId)) {
                LogHelper.logDebug("doAckUpdateStatusMessage: kết nối để lấy lại book cũ bookId: " + updateStateAck.bookId);
                // cứ mỗi 3 lần thử thì đặt lại kết nối
                if (retryCount % maxRetries == 0) {
                    activity.getTcpConnection().markRelogin();
                }

                retryCount++;
            }
        }
    }

    @OnMessage(message = MessageType.ACK_DRIVER_CMD)
    protected void onAckDriverCmd(Packet packet) {
        DriverCmdAck ackMessage = (DriverCmdAck) packet.getRawMessage();
        // A failed busy/ready command only shows a toast; a successful one goes to the ready
        // controller when one exists.
        if (ackMessage.commandId == activity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE)) {
            if (!ackMessage.success) {
                ToastUtil.showToastNoBackground(activity, R.string.trip_confirm_operator_receive_command_error);
            } else {
                if (fragment != null && fragment.getReadyController() != null) {
                    fragment.getReadyController().onBusyAck(ackMessage);
                }
            }
        } else if (ackMessage.commandId == activity.getIntegerRes(R.integer.TRIP_WAIT_DEVICE_USE_FAKE_LOCATION)) {
            // The fake-location ack ends the session only while the app is not yet ready.
            if (!activity.isAppReady()) {
                activity.leaveWithErrorCode(LoginFailureAction.ENABLE_MOCK_LOCATION);
            }
        }
    }

    public void checkReloginLimit() {
        if (retryCount > 9) {
            LogHelper.logDebug("doAckReloginMessage2698: dể xử lý lỗi của server khi trả về trạng thái driverstep = 2 nhưng vẫn gửi bookid");
            retryCount = -1;
            activity.leaveWithErrorCode(LoginFailureAction.WORKED_OUT);
        }
    }

    public void handleLineupStateAck(Packet packet) {
        // Packets that arrive before a callback is set are dropped, not queued; handleAroundTrip
        // does the same.
        if (lineupCallback == null) return;

        NodeMessage node = (NodeMessage) packet.getRawMessage();
        lineupCallback.onResult(node);
    }

    public void handleUpdateStateAck(Packet packet) {
        UpdateStateAck updateStateAck = (UpdateStateAck) packet.getRawMessage();
        // The fragment receives the ack before the retry logic runs, so it gets the data even on
        // the ack that triggers the leave.
        fragment.onDataReceived(updateStateAck);
        handleAckUpdateStatus(updateStateAck);
    }

    public void handleAroundTrip(Packet packet) {
        if (aroundTripCallback == null) return;

        GeoPlace place = (GeoPlace) packet.getRawMessage();
        aroundTripCallback.onResult(place);
    }

    @OnMessage(index = 2642, message = MessageType.FORWARD_TEXT)
    public void doForwardTextMessage(Packet packet) {
        ForwardTextMessage.ForwardPayload forwardPayload = ((ForwardTextMessage) packet.getRawMessage()).getPayload();
        int messageType = forwardPayload.type;
        // chỉ xử lý bản tin từ server
        if (messageType != 3) return;
        if (TextUtils.isEmpty(forwardPayload.text)) {
            LogHelper.logDebug("TripWait doForwardTextMessage nội dung message rỗng");
            return;
        }
        activity.showNotificationNow(NotifyItem.create(forwardPayload.text));
    }

    /**
     * @return đối tượng xử lý bản tin chuyến mới
     */
    public NewTripController createMessageSender() {
        // Called from the constructor after activity is set, so the controller receives the
        // activity.
        return new NewTripController(activity);
    }

    public void setAroundTripCallback(ResultCallback2<GeoPlace> aroundTripCallback) {
        this.aroundTripCallback = aroundTripCallback;
    }

    public void setLineupCallback(ResultCallback2<NodeMessage> lineupCallback) {
        this.lineupCallback = lineupCallback;
    }

    // SessionCallback
    @Override
    public void onResponse(Packet response) {
        // Message types that are not listed here are ignored.
        switch (response.messageType) {
            case NEW_TRIP:
                messageSender.handleNewTrip(response);
                break;
            case ACK_UPDATE_STATE:
                handleUpdateStateAck(response);
                break;
            case OPERATOR_CANCEL:
                // handler is null unless something outside this class sets it; when set, all of
                // its pending callbacks and messages are removed.
                if (handler != null) handler.removeCallbacksAndMessages(null);
                break;
            case ACK_DRIVER_CMD:
                onAckDriverCmd(response);
                break;
            case ACK_UPDATE_LINEUP_STATE:
                handleLineupStateAck(response);
                break;
            case AROUND_TRIP:
                handleAroundTrip(response);
                break;
            case FORWARD_TEXT:
                doForwardTextMessage(response);
                break;
        }
    }

    @Override
    public void onFailure(int errorCode, Packet response) {
    }
}
