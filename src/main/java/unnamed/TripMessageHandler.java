/*
 * Receives session packets for a passenger trip and routes each by message type in onResponse to
 * handlers that update the PassengerFragment controller, the trip or the activity. The
 * controller's activity and trip are captured once at construction and shared by all handlers.
 * sendMissTrip reuses or builds a miss-trip message, gives the trip a book id first if it lacks
 * one, and sends it; the ACK_MISS_TRIP handler acts only while such a message is pending.
 */
package unnamed;

import android.text.TextUtils;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.widget.notify.NotifyItem;

import java.util.UUID;

public class TripMessageHandler implements SessionCallback {

    protected MainActivity activity;

    protected Trip tripBook;

    protected PassengerFragment controller;

    /**
     * Holds what tripProgress returned for the last CONFIRM_DONE response.
     */
    public boolean sent;

    public TripMessageHandler(final PassengerFragment controller) {
        activity = controller.activity;
        this.controller = controller;
        tripBook = controller.getTrip();
    }

    @OnMessage(message = MessageType.ACK_MISS_TRIP)
    private void handleMissTripAck(Packet packet) {
        // The ack is ignored unless the trip still has a pending MISS_TRIP message.
        BaseMessage pendingMessage = tripBook.getPendingMessage(MessageType.MISS_TRIP);
        if(pendingMessage == null)
            return;
        SimpleResult simpleResult = (SimpleResult)packet.getRawMessage();
        controller.showMissTripAlert(simpleResult.detail, R.string.trip_finsh_misstrip_success);
    }

    private void handleCheckResult(Packet packet) {
        sent = controller.tripProgress.onDoneResponse(packet, controller.selectedItem);
    }

    private void handleMissCar(Packet packet) {
        MissCarMessage missCarMessage = (MissCarMessage)packet.getRawMessage();
        // A miss-car message for another trip is dropped before any vibration or record.
        if(!controller.matchesTrip(missCarMessage.tripId))
            return;
        MainHelpers.notifyWithVibration(activity, MessageType.MISS_CAR);
        controller.recordMissTrip(missCarMessage.bookId, R.string.trip_finsh_miss_car_alert, false);
    }

    private void handleOperatorCommand(Packet packet) {
        OperatorCancelMessage ocm = (OperatorCancelMessage)packet.getRawMessage();
        // Only messages from the OPERATOR role show text, taken from the packet attachment as a
        // String; other roles are dropped.
        if(ocm.role == OperatorCancelMessage.SenderRole.OPERATOR) {
            String data = (String) packet.attachment;
            activity.showOperatorMessage(data);
        }
    }

    private void handleConfirmDone(Packet packet) {
        OperatorConfirmDoneMessage confirmDoneMessage = (OperatorConfirmDoneMessage) packet.getRawMessage();
        // Statuses other than DONE and MISS_CAR are ignored.
        switch (confirmDoneMessage.status) {
            case DONE:
                controller.showDialog(new ConfirmDialog(activity, Integer.valueOf(R.string.trip_confirm_operator_confirm_done)));
                controller.hideCallLayout();
                break;
            case MISS_CAR:
                controller.showMissCarAlert(R.string.trip_finsh_miss_car_alert);
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, Packet packet) {
    }

    protected void dispatch(Packet packet) {
        controller.dispatchTripEvent(packet);
    }

    @OnMessage(index = 2642, message = MessageType.FORWARD_TEXT)
    public void handleForwardText(Packet packet) {
        ForwardTextMessage forwardTextMessage = (ForwardTextMessage)packet.getRawMessage();
        ForwardTextMessage.ForwardPayload payload = forwardTextMessage.getPayload();
        // Null or empty text is only logged, and nothing is shown.
        if(TextUtils.isEmpty(payload.text)) {
            LogHelper.logDebug("Passenger doForwardTextMessage nội dung message rỗng");
            return;
        }
        activity.showForwardedText(NotifyItem.create(payload.text));
    }

    public void onIgnored(Packet packet) {
    }

    public void clearPending() {
        controller.tripProgress.clear();
    }

    protected void sendMissTrip() {
        BaseMessage pending = tripBook.getPendingMessage(MessageType.MISS_TRIP);
        MissTripBooking _missMessage = null;
        // A pending MissTripBooking is reused so a resend keeps the same message and its retry
        // listener; anything else leads to a new message.
        if(pending != null && pending instanceof  MissTripBooking) {
            _missMessage = (MissTripBooking)pending;
        }
        if(_missMessage == null) {
            _missMessage = new MissTripBooking(tripBook.tripId, UiUtils.getDeviceId(activity));
            // A trip with no book id gets a random UUID, stored through TripDao before it is
            // assigned; if storing fails a toast is shown and nothing is sent.
            if(TextUtils.isEmpty(tripBook.bookId)) {
                String newBookId = UUID.randomUUID().toString();
                if(!TripDao.updateNewBookId(activity, newBookId, tripBook.tripId)) {
                    ToastUtil.showToastNoBackground(activity, R.string.PassengerFragment_error_create_new_book_ID);
                    return;
                }
                tripBook.bookId = newBookId;
            }
            _missMessage.bookId = tripBook.bookId;
            // On retry the listener shows a timeout toast; its false result goes back to the
            // message's retry handling.
            _missMessage.setRetryListener(message -> {
                ToastUtil.showToastNoBackground(activity, R.string.PassengerFragment_timeout_sent_miss_trip);
                return false;
            });
        }
        // The setting is read on every send, including resends of a reused message.
        _missMessage.finishBookWhenMiss = AppSettings.getBoolean("FINISH_BOOK_WHEN_MISS");
        activity.sendTcpMessage(_missMessage);
    }

    @Override
    public synchronized void onResponse(Packet packet) {
        switch (packet.messageType) {
            case ACK_DRIVER_GONE:
                tripBook.setOption(DriverOption.NOTICE_DRIVER_GONE, true);
                break;
            case MISS_CAR:
                handleMissCar(packet);
                break;
            case ACK_MISS_TRIP:
                handleMissTripAck(packet);
                break;
            // CONFIRM_DONE only updates sent through tripProgress, while OPERATOR_CONFIRM_DONE
            // below shows dialogs.
            case CONFIRM_DONE:
                handleCheckResult(packet);
                break;
            case FORWARD_TEXT:
                handleForwardText(packet);
                break;
            // OPERATOR_CMD goes to the controller's UI dispatch, while ACK_DRIVER_CMD goes through
            // the protected dispatch, which subclasses may override.
            case OPERATOR_CMD:
                controller.dispatchUiEvent(packet);
                break;
            case ACK_DRIVER_CMD:
                dispatch(packet);
                break;
            case OPERATOR_CANCEL:
                handleOperatorCommand(packet);
                break;
            case OPERATOR_CONFIRM_DONE:
                handleConfirmDone(packet);
                break;
        }
    }
}
