/*
 * Shows a trip offer for confirmation and runs the exchange with the operator. For the
 * WAIT_OPR_CONFIRM controller code it sends an accept at once. Otherwise it starts a countdown
 * under CONFIRM_TIMER whose expiry sends a time-out refusal and returns the trip to WAITING. The
 * buttons stop that countdown and send a confirm message, and acks and operator cancels come back
 * through onResponse. rejectIfInvalid guards most steps: it shows a message and stops them when
 * the trip is invalid or has an operator cancel recorded.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.RequestCountdownTimer;
import com.peltafen.sdriver.main.common.TripBaseFragment;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.IconTextButton;

public class TripConfirmFragment extends TripBaseFragment implements View.OnClickListener {

    protected IconTextButton cancelButton, okButton;
    /**
     * Set only while startConfirmFlow waits for the network; onBaseReady and onConfirmTimeout
     * cancel it.
     */
    private ConfirmTripTimer waitTimer;
    /**
     * Countdown length in seconds, read from the arguments in onCreate.
     */
    private int remainTime;
    /**
     * Attachment of the last operator cancel packet; getCancelMessage casts it to String, so any
     * other type fails there.
     */
    private Object cancelReason;
    private static final String CONFIRM_TIMER = "CONFIRM_TIMEOUT";

    protected static Bundle createArguments(@LayoutRes int layoutRefId, int remainTime) {
        // The base arguments use the WAIT_OPR_CONFIRM code, and remainTime is added under
        // "remainTime" for onCreate to read.
        Bundle bundle = BaseFragment.createArgsWithMenu(
                TripStateAction.WAIT_OPR_CONFIRM.getCode(),
                -1,
                layoutRefId);
        bundle.putInt("remainTime", remainTime);
        return bundle;
    }

    private void bindDistanceLayout(View parent) {
        FromAddressLayout distanceLocationLayout = parent.findViewById(
                R.id.OperatorConfirmFragment_from_distance_layout);
        // The layout is optional; when it is absent, nothing is shown.
        if (distanceLocationLayout == null) return;
        distanceLocationLayout.setIconAndTint(R.drawable.ic_distance,
                R.drawable.marker_start);
        distanceLocationLayout.nameText.setText(R.string.trip_confirm_recommend_distance_title);
        distanceLocationLayout.locationView.setVisibility(View.GONE);
        ExtendedTextView tripPrice = distanceLocationLayout.getAddressView();
        // The address view of this layout shows the formatted trip price, and its location view is
        // hidden.
        tripPrice.setText(formatPrice(trip.price));
        distanceLocationLayout.setVisibility(View.VISIBLE);
    }

    private void onTripResponse(Packet packet) {
        ConfirmTripAck confirmAck = (ConfirmTripAck) packet.getRawMessage();
        LoadingDialogHelper.hideLoading(activity);
        // Loading is hidden before the validity check, so a stale trip still clears the dialog.
        if (rejectIfInvalid(trip)) return;
        // The ack code arrives as an ordinal and is turned into an AckType.
        final ConfirmTripAck.AckType ackCode = (ConfirmTripAck.AckType) CommonUtils2
                .fromOrdinal(ConfirmTripAck.AckType.class, confirmAck.ackCode);
        if (ackCode == ConfirmTripAck.AckType.CANCEL_SUCCESSFUL) {
            activity.showMessage(R.string.trip_confirm_reject_successful);
            // A successful cancel moves the trip back to WAITING and runs that state right away.
            trip.setState(activity, TripStateAction.WAITING);
            trip.state.perform(activity, trip, false);
            return;
        }
        // case nhan cuoc thanh cong
        if (ackCode == ConfirmTripAck.AckType.SELECTED) {
            AlertHelper.stopAlert(activity);
            notifyTripReceived();
            markTripAccepted();
        } else {
            // A server message wins; an empty or null one falls back to the ack type's text
            // resource.
            String text = TextUtils.isEmpty(confirmAck.message) ?
                    activity.getResources().getString(ackCode.getMessageResId()) :
                    confirmAck.message;
            // bao viec nhan cuoc khong thanh cong
            MainHelpers.playSound(activity, R.raw.nhan_cuoc_that_bai);
            activity.showMessage(text);
        }
    }

    private void markTripAccepted() {
        activity.getPresenter().setAccepted(true);
    }

    public static TripConfirmFragment newInstance(int remainTime) {
        TripConfirmFragment ac = new TripConfirmFragment();
        Bundle bundle = createArguments(R.layout.trip_operator_confirm_layout, remainTime);
        ac.setArguments(bundle);
        return ac;
    }

    /**
     * The screen for the trip in the given state (the driver's own answer for WAIT_DRV_CONFIRM).
     */
    public static TripConfirmFragment newInstance(int remainTime, TripStateAction state) {
        TripConfirmFragment ac = newInstance(remainTime);
        // Added to the bundle already set on the fragment, after createArguments has filled it.
        ac.getArguments().putInt("ControllerId", state.getCode());
        return ac;
    }

    @Override
    public void onBaseReady(BaseFragment targetFragment) {
        super.onBaseReady(targetFragment);
        // Once the base fragment is ready, the network wait timer and any pending map work are
        // stopped.
        if (waitTimer != null) waitTimer.cancel();
        if (mapView instanceof MapLayerController) {
            ((MapLayerController) mapView).cancelPending();
        }
    }

    /**
     * Kiem tra het thoi gian cho xac nhan
     */
    @Override
    public void onPollTick(Object attached) {

        long now = System.currentTimeMillis();
        // Whole seconds since creation, truncated: 95,999 ms gives 95. With an extended operator
        // wait of 90, the over-time message is then shown.
        long elapsedSeconds = (now - trip.createdTime) / 1000;

        long oprWaitingTimeExt = trip.getOprWaitingTimeExt(activity);
        LogHelper.logDebug("Operator createdTime : "
                + trip.createdTime + ";  detalTime: " + elapsedSeconds + "; OprWaitTime: " + trip.getOprWaitTime() +
                "; oprWaitingTimeExt: " + oprWaitingTimeExt);

        // Only a message is shown; the trip state is not changed here.
        if (elapsedSeconds > oprWaitingTimeExt) {
            activity.showMessage(R.string.trip_confirm_over_time);
        }
    }

    @Override
    public void initViews(View root) {
        bindFromAddress(root,
                R.id.OperatorConfirmFragment_from_layout);
        bindNote(root, R.id.trip_notes);
        cancelButton = root.findViewById(R.id.trip_confirm_cancel_btn);
        cancelButton.setOnClickListener(this);
        okButton = root.findViewById(R.id.trip_confirm_ok_btn);
        okButton.setOnClickListener(this);

        // The operator's pick is confirmed at once; an offer waits for the driver's answer until
        // its time runs out.
        if (isController(TripStateAction.WAIT_OPR_CONFIRM.getCode())) {
            startConfirmFlow();
        } else {
            // remainTime * 1000L multiplies as long, so 15 seconds gives 15,000 ms, counted down
            // in 1,000 ms ticks.
            trip.startTimer(CONFIRM_TIMER, new RequestCountdownTimer(trip.getRequestId(), remainTime * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The time-out runs only when matches(trip) holds for this timer.
                    if (matches(trip)) {
                        onConfirmTimeout();
                    }
                }
            });
        }

        showAlertText(R.string.trip_confirm_alert_for_user,
                R.id.OperatorConfirmFragment_alert_unitsource_trip);
    }

    @Override
    public void beforeInit(View root) {
        super.beforeInit(root);
        // onCreate has already read remainTime, so the trip receives the value from the arguments.
        trip.attach(activity);
        trip.setRemainTime(remainTime);
    }

    @Override
    protected void onStartLoad() {
        onReload();
    }

    @Override
    protected void onReload() {
        // Each load or reload installs a new map controller.
        setMapView(new MapLayerController(this));
    }

    @Override
    public synchronized void onFailure(int tag, Packet event) {
        // Only a failed send with tag 1 carrying a CONFIRM_TRIP message is passed back to the
        // session; other failures are ignored.
        if (tag == 1) {
            BaseMessage mess = (BaseMessage) event.getRawMessage();
            if (mess.getType() == MessageType.CONFIRM_TRIP) {
                activity.getTcpConnection().dispatchToSession(mess);
            }
        }
    }

    @Override
    public synchronized <T> void onValueChanged(int type, T value) {
        // Value change type 40 is handled as a confirmation time-out.
        if (type == 40) {
            onConfirmTimeout();
        }
    }

    @Override
    public FromAddressLayout bindFromAddress(View parent, @IdRes int location) {
        NewTripMessage.DisplayMode displayMode = trip.displayMode;
        // DISTANCE shows only the recommended distance, ADDRESS_DISTANCE shows the distance layout
        // and the address, and any other mode shows the address.
        if (displayMode == NewTripMessage.DisplayMode.DISTANCE) {
            return super.bindRecommendDistance(parent, location);
        } else if (displayMode == NewTripMessage.DisplayMode.ADDRESS_DISTANCE) {
            bindDistanceLayout(parent);
            return super.bindFromAddress(parent, location);
        }
        return super.bindFromAddress(parent, location);
    }

    @Override
    protected ExtendedTextView bindNote(View parent, int id) {
        // Unless the resource flag enables notes, the note view is hidden but still returned to
        // the caller.
        if (activity.getBooleanRes(R.bool.CONFIRM_ENABLE_SHOW_NOTE)) {
            return super.bindNote(parent, id);
        }
        ExtendedTextView userNote = parent.findViewById(id);
        UiUtils.hideView(userNote);
        return userNote;
    }

    public void showConfirmDialog() {
        LoadingDialogHelper.showLoading(activity, R.string.invited_confirm_alert_dialog);
        // case nhan cuoc
        ConfirmTripMessage confirm = new ConfirmTripMessage.Builder()
                .setManual(true)
                .setLocation(AppContext.getInstance().currentLocation)
                .setTripCode(trip.tripId)
                .setStatus(ConfirmTripMessage.TripStatus.NONE)
                .build();
        // The accept is manual, with status NONE and the trip's timeout in seconds.
        confirm.timeout = trip.getTimeoutSeconds();
        // The message is built but not sent when the trip is invalid or cancelled.
        if (rejectIfInvalid(trip)) return;
        confirm.setAction(new BaseMessage.MessageAction() {

            @Override
            public boolean isCancelled() {
                // The send counts as cancelled whenever isReturned() is true.
                return isReturned();
            }

            @Override
            public void onDone(BaseMessage callback) {
            }
        });
        activity.getTcpConnection().sendMessage(confirm);
    }

    public void startConfirmFlow() {
        // Without network, a ConfirmTripTimer runs under a loading dialog instead of sending now.
        if (BlackboxStatusManager.isNetworkConnected()) {
            showConfirmDialog();
        } else {
            LoadingDialogHelper.showLoading(activity, R.string.waiting_connected_network);
            waitTimer = new ConfirmTripTimer(this, 3000, 300);
            waitTimer.start();
        }
    }

    public void onConfirmTimeout() {
        // Nothing is sent or changed for an invalid or cancelled trip.
        if (rejectIfInvalid(trip)) return;
        if (waitTimer != null)
            waitTimer.cancel();
        // The driver gave no answer in time: a refusal for the time-out, sent unchecked, and back
        // to waiting.
        ConfirmTripMessage confirmNO = new ConfirmTripMessage.Builder()
                .setManual(false)
                .setLocation(AppContext.getInstance().currentLocation)
                .setTripCode(trip.tripId)
                .setStatus(ConfirmTripMessage.TripStatus.TIME_OUT)
                .build();
        activity.sendTcpMessageNoCheck(confirmNO);
        trip.setState(activity, TripStateAction.WAITING);
        activity.showTripTimeout(R.string.trip_confirm_over_time_for_cancel_or_accept);
    }

    public void submitConfirmation(boolean ok) {
        // Without an operator connection nothing happens, and the countdown keeps running.
        if (!activity.checkOperatorConnected()) return;
        // Stopping the countdown first keeps its expiry from sending a time-out after the driver
        // has answered.
        trip.stopTimer(CONFIRM_TIMER);
        if (ok) {
            showConfirmDialog();
        } else {
            // case khong nhan cuoc
            ConfirmTripMessage confirm = new ConfirmTripMessage.Builder()
                    .setManual(false)
                    .setLocation(AppContext.getInstance().currentLocation)
                    .setTripCode(trip.tripId)
                    .setStatus(ConfirmTripMessage.TripStatus.NONE)
                    .build();
            // A decline has manual set to false and goes out through the checked send, not through
            // showConfirmDialog.
            activity.sendTcpMessageChecked(confirm);
            activity.showMessage();
        }
    }

    public void onOperatorCancel(Packet packet) {
        // The reason is stored on every cancel, but it is shown with the failure sound only while
        // an ACK_CONFIRM_TRIP is still pending.
        this.cancelReason = packet.attachment;
        if (activity.getTcpConnection().isPending(MessageType.ACK_CONFIRM_TRIP)) {
            MainHelpers.playSound(activity, R.raw.nhan_cuoc_that_bai);
            activity.showMessage(cancelReason);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trip_confirm_cancel_btn) {
            submitConfirmation(false);
        } else if (id == R.id.trip_confirm_ok_btn) {
            submitConfirmation(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        remainTime = bundle.getInt("remainTime");
    }

    public String getCancelMessage() {
        // Falls back to the operator cancel title when no reason has arrived.
        if (cancelReason == null) {
            return getString(R.string.operator_cancel_title);
        }
        return (String) cancelReason;
    }

    public boolean rejectIfInvalid(Trip trip) {
        // Returns true, after showing a message, for a null or invalid trip or for one with a
        // recorded OPERATOR_CANCEL packet that holds a message; false lets processing go on.
        if (trip == null || !trip.isValid()) {
            LogHelper.logDebug("isRejectedBook: Cước bị hủy hoặc lái xe khác đã nhận trip : " + trip);
            activity.showMessage(R.string.trip_confirm_cancel_when_invalide_trip);
            return true;
        } else {
            Packet packet = trip.findPacket(MessageType.OPERATOR_CANCEL);
            if (packet != null && packet.getRawMessage() != null) {
                OperatorCancelMessage book = (OperatorCancelMessage) packet.getRawMessage();
                LogHelper.logDebug("isRejectedBook: " + book.reason);
                activity.showMessage(book.reason);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldProcessContent() {
        // The superclass result is not used; the answer depends only on rejectIfInvalid.
        super.shouldProcessContent();
        return !rejectIfInvalid(trip);
    }

    protected void notifyTripReceived() {
        // The pickup address is spoken only in DISTANCE mode, with a speech helper present and the
        // setting on; otherwise the success sound plays.
        if (trip.displayMode == NewTripMessage.DisplayMode.DISTANCE &&
                activity.getSpeechHelper() != null &&
                AppSettings.getBoolean("SPEEK_ADDRESS_AFTER_RECEIVED_TRIP")) {
            activity.getSpeechHelper().speak(trip.fromAddress.address);
        } else {
            MainHelpers.playSound(activity, R.raw.nhan_cuoc_thanh_cong);
        }
    }

    @Override
    public synchronized void onResponse(Packet packet) {
        switch (packet.messageType) {
            case ACK_CONFIRM_TRIP:
                this.onTripResponse(packet);
                break;
            case OPERATOR_CANCEL:
                onOperatorCancel(packet);
                break;
            default:
                break;
        }
    }


}
