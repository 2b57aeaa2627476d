/*
 * Reacts to operator messages for the trip shown in a received-trip fragment. onResponse switches
 * on the packet's message type and routes it to a handler, which updates the trip's driver
 * options, changes the fragment's UI, or shows toasts and dialogs through the main activity.
 * Operator commands are resolved by id through MobileCommandTable, and act on the trip only when
 * the command's step equals the current trip's state code. Otherwise the handler raises an alert
 * or, for a command with no trip id and no customer info, offers a resync through requestSync,
 * which repeats the same check once the sync finishes.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.ReloginStatus;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.R;

public class OperatorCommandHandler implements SessionCallback {
    /**
     * The fragment whose trip and widgets these handlers update.
     */
    protected ReceivedTripFragment tripController;

    protected MainActivity mainActivity;

    /**
     * Trip captured from the fragment at construction and not refreshed afterwards.
     */
    protected Trip workflow;

    protected int pendingCount;

    protected static final int MAX_RETRIES = 5;

    /**
     * The activity and trip are read once here, so the handler keeps acting on the trip the
     * fragment held at that moment.
     */
    public OperatorCommandHandler(ReceivedTripFragment controller) {
        this.tripController = controller;
        this.mainActivity = controller.activity;
        this.workflow = controller.getTrip();
    }

    /**
     * Theo ACK lên, báo cho tổng đài là tài xế đã hủy thành công
     */
    @OnMessage(message = MessageType.ACK_DRIVER_CANCEL)
    protected void onDriverCancelAck(Packet input) {
        // Falls back to an empty customer name when the fragment has no trip action listener.
        String message;
        if (tripController.getTripActionListener() != null) {
            message = mainActivity.getString(R.string.invite_cancel_alert_title, tripController.getTripActionListener().customerName);
        } else {
            message = mainActivity.getString(R.string.invite_cancel_alert_title, "");
        }
        showMessage(message);
    }

    /**
     * Khúc này sẽ gọi thông báo
     */
    @OnMessage(message = MessageType.ACK_DRIVER_CMD)
    protected void onDriverCommandAck(DriverCmdAck data) {
        // Matches the id the fragment stored for its keep-user command: the toast names the
        // button's label, the layout is hidden and the option is recorded.
        if (data.commandId == tripController.keepUserCommandId) {
            IconTextButton textButton = tripController.keepUserBtn;
            if (textButton != null) {
                ToastUtil.showToastNoBackground(mainActivity, mainActivity.getString(R.string.trip_confirm_receiveed_command_alert, textButton.getTextView().getText().toString()));
            }
            tripController.keepUserLayout.setVisibility(View.GONE);
            workflow.setOption(DriverOption.ENABLE_KEEP_USER, true);
        } else if (data.commandId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID)) {
            ToastUtil.showToastNoBackground(mainActivity, mainActivity.getString(R.string.trip_confirm_receiveed_command_alert, tripController.getString(R.string.btn_ask_phone_number_btn)));
        } else if (data.commandId == mainActivity.getIntegerRes(R.integer.HAS_CALL_USER_COMNAMD_ID)) {
        } else {
            ToastUtil.showToastNoBackground(mainActivity, R.string.trip_confirm_operator_receive_command);
        }
    }

    @OnMessage(message = MessageType.ACK_RESET_SOURCE)
    protected void onResetSourceAck(Packet inputData) {
        showMessage(R.string.trip_confirm_driver_reset_source);
    }

    /**
     * Invite commands reach the user info panel only if one exists; otherwise the packet is
     * silently dropped.
     */
    protected void forwardToCallback(Packet packet) {
        if (tripController.getUserInfoPanel() != null) {
            tripController.getUserInfoPanel().onInviteCommand(packet);
        }
    }

    @OnMessage(index = 2642, message = MessageType.FORWARD_TEXT)
    public void onForwardText(Packet inputData) {
        ForwardTextMessage textMessage = (ForwardTextMessage) inputData.getRawMessage();
        ForwardTextMessage.ForwardPayload forward = textMessage.getPayload();
        // TextUtils.isEmpty also covers null text, so both cases are only logged and no
        // notification is shown.
        if (TextUtils.isEmpty(forward.text)) {
            LogHelper.logDebug("Receive doForwardTextMessage nội dung message rỗng");
            return;
        }
        mainActivity.showForwardedText(NotifyItem.create(forward.text));
    }

    @OnMessage(message = MessageType.OPERATOR_CANCEL)
    protected void onOperatorCancel(Packet inputData) {
        // Closes any open caught-trip dialog first, then shows an alert built from the packet's
        // attachment.
        tripController.dismissCatchedDialog();
        if (mainActivity != null) {
            showAlert(inputData.attachment);
        }
    }

    /**
     * Được gọi khi tổng đài gửi lệnh
     */
    public void onOperatorCommand(Packet packet) {
        // Assumes an OPERATOR_CMD packet carries an OperatorCmdMessage; any other type throws
        // ClassCastException.
        OperatorCmdMessage message = (OperatorCmdMessage) packet.getRawMessage();
        MobileCommand tripInfo = MobileCommandTable.getCommandById(mainActivity, message.commandId);
        if (message.hasCustomerInfo()) {
            tripInfo.customerName = message.getCustomerInfo().name;
        }
        Trip currentTrip = mainActivity.getCurrentBook();
        // Picks one of three outcomes: no trip id, a step mismatch with the current trip, or a
        // match that attaches the command to the packet.
        if (!tripInfo.hasTripId()) {
            if (message.hasCustomerInfo()) {
                // With customer info the command is still shown as an alert, with fareAmount set
                // to LEVEL1's value first.
                tripInfo.fareAmount = MobileCommand.Level.LEVEL1.getValue();
                MainHelpers.showAlert(mainActivity, tripInfo, MessageType.OPERATOR_CMD);
            } else {
                // Without customer info the driver is asked to confirm; the positive button
                // resyncs and retries this same packet.
                new DialogBuilder.Builder().setMessage(R.string.trip_confirm_opr_cmd_not_command).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSync(packet);
                    }
                }).show(mainActivity);
            }
        } else if (currentTrip == null || tripInfo.status != currentTrip.getStateCode()) {
            LogHelper.logDebug(CommonUtils.newBuilder("doOperatorCmdMessage Sai step của lệnh: stepWorkflowID = ").append(tripInfo.status).append("; driverStep = ").toString());
            tripInfo.fareAmount = MobileCommand.Level.LEVEL1.getValue();
            MainHelpers.showAlert(mainActivity, tripInfo, MessageType.OPERATOR_CMD);
        } else {
            // Only this branch gives the packet the MobileCommand attachment that the dispatch below
            // requires.
            packet.attachment = tripInfo;
        }
        // Ends handling for every branch above except a step match, unless the packet already
        // carried a MobileCommand.
        if (!(packet.attachment instanceof MobileCommand)) {
            LogHelper.logDebug("Không gán lệnh cho tag");
            return;
        }
        // Once the command has matched, further handling keys on tripInfo.tripId compared against
        // integer resources.
        if (tripInfo.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID)) {
            // message.enabled decides both the stored ASK_PHONE option and which UI refresh and
            // toast follow.
            workflow.setOption(DriverOption.ASK_PHONE, message.enabled);
            if (message.enabled) {
                tripController.enableCallAndInvite();
                ToastUtil.showToastNoBackground(mainActivity, R.string.trip_confirm_allow_ask_phone);
            } else {
                tripController.refreshCallButtonState();
                ToastUtil.showToastNoBackground(mainActivity, R.string.trip_confirm_not_ask_phone);
            }
        } else if (tripInfo.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_INVITE_COMNAMD_ID)) {
            forwardToCallback(packet);
        } else if (tripInfo.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ENABLE_SHOW_PHONE_VIP_USER)) {
            // A disabled VIP command changes nothing.
            if (message.enabled) {
                workflow.setOption(DriverOption.ENABLE_SHOW_PHONE_VIP_USER, true);
                tripController.initCallService();
                notifyVipUser(tripInfo.tripId);
            }
        } else {
            // Any other matched command only raises the alert.
            MainHelpers.showAlert(mainActivity, tripInfo, MessageType.OPERATOR_CMD);
        }
    }

    @OnMessage(message = MessageType.OPERATOR_CONFIRM_DONE)
    protected void onConfirmDone(Packet inputData) {
        OperatorConfirmDoneMessage message = (OperatorConfirmDoneMessage) inputData.getRawMessage();

        tripController.dismissCatchedDialog();
        // Only a CUSTOMER_CANCEL status raises an alert; other statuses just dismiss the dialog.
        if (message.status == OperatorConfirmDoneMessage.StatusCode.CUSTOMER_CANCEL && mainActivity != null) {
            showAlert(R.string.trip_confirm_operator_confirm_user_cancel);
        }
    }

    protected void showMessage(Object message) {
        mainActivity.showMessageDialog(message);
    }

    protected void showAlert(Object message) {
        mainActivity.showAlertDialog(message);
    }

    /**
     * Plays the looping notification sound only for the VIP-phone command id, then wakes the app
     * with the OPERATOR_CMD extra in every case.
     */
    public void notifyVipUser(int cmdTypeID, int... extra) {
        if (cmdTypeID == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ENABLE_SHOW_PHONE_VIP_USER)) {
            AlertHelper.playLoopingRingtone(mainActivity, R.raw.notification_sound, 3);
        }
        MessageType messageType = MessageType.OPERATOR_CMD;
        String messageExtra = "OPERATOR_CMD";
        mainActivity.showWakeApp(messageExtra);
    }

    /**
     * Shows a sync dialog and starts syncing; after a successful sync the command is looked up
     * again, and only a command that now has a trip id matching the current trip's step is
     * attached to the packet and re-sent through the current fragment's onResponse.
     */
    public void requestSync(final Packet packet) {
        SyncRetryDialog dialog = new SyncRetryDialog(mainActivity, mainActivity.getSession(), new SyncRetryDialog.SyncListener() {
            @Override
            public void onComplete(BaseDialog dialog, Object result) {
                // synced false means the sync produced no data, which is reported with a toast.
                if (((SyncRetryDialog) dialog).synced) {
                    OperatorCmdMessage message = (OperatorCmdMessage) packet.getRawMessage();
                    MobileCommand tripInfo = MobileCommandTable.getCommandById(mainActivity, message.commandId);
                    Trip currentTrip = mainActivity.getCurrentBook();
                    // Same three-part check as onOperatorCommand; any failure only shows a toast.
                    if (!tripInfo.hasTripId() || currentTrip == null || tripInfo.status != currentTrip.getStateCode()) {
                        /** Vẫn sai command */
                        ToastUtil.showToastNoBackground(mainActivity, R.string.sync_not_command_data);
                    } else {
                        packet.attachment = tripInfo;
                        mainActivity.getCurrentFragment().onResponse(packet);
                    }
                } else {
                    /** Vẫn không tìm thấy kiểu command */
                    ToastUtil.showToastNoBackground(mainActivity, R.string.sync_not_data);
                }
            }

            @Override
            public void onRetry(BaseDialog dialog) {
                // Retry only dismisses the dialog and reports the sync as incomplete; it does not
                // start another sync.
                dialog.dismissDialog();
                ToastUtil.showToastNoBackground(mainActivity, R.string.sync_not_complete);
            }
        });
        mainActivity.showAppDialog(dialog);
        dialog.startSync();
    }

    /**
     * Filters ACK_DRIVER_CMD acks before onDriverCommandAck. The call-user id is always rejected;
     * the slow-catch warning id sets SLOW_CATCHED_WARNING and is rejected whatever its success
     * flag; an unsuccessful ack shows an error toast. Only a successful ack for any other id
     * returns true.
     */
    protected boolean isCommandValid(DriverCmdAck info) {
        if (info.commandId == mainActivity.getIntegerRes(R.integer.HAS_CALL_USER_COMNAMD_ID)) {
            return false;
        }
        if (info.commandId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_SLOW_CATCHED_WARNING)) {
            workflow.setOption(DriverOption.SLOW_CATCHED_WARNING, true);
            return false;
        } else if (info.success == false) {
            int errorMsg = R.string.trip_confirm_operator_receive_command_error;
            ToastUtil.showToastNoBackground(mainActivity, errorMsg);
            return false;
        }
        return true;
    }

    // SessionCallback

    @Override
    public synchronized void onResponse(Packet packet) {
        // Synchronized, so each handler instance processes one packet at a time.
        switch (packet.messageType) {
            case OPERATOR_CMD: {
                onOperatorCommand(packet);
                break;
            }
            case OPERATOR_CONFIRM_DONE: {
                onConfirmDone(packet);
                break;
            }
            case OPERATOR_CATCHED: {
                // Records the caught-car relogin status before the fragment processes the catch.
                workflow.reloginStatus = ReloginStatus.CATCHED_CAR;
                tripController.processOperatorCatched();
                break;
            }
            case ACK_DRIVER_GONE: {
                workflow.setOption(DriverOption.NOTICE_DRIVER_GONE, true);
                break;
            }
            case OPERATOR_CANCEL: {
                onOperatorCancel(packet);
                break;
            }
            case ACK_DRIVER_CMD: {
                DriverCmdAck mCmdResponse = (DriverCmdAck) packet.getRawMessage();
                boolean valid = isCommandValid(mCmdResponse);
                if (!valid) {
                    // Rejected acks skip the confirmation toast; isCommandValid has already
                    // handled them.
                    return;
                }
                onDriverCommandAck(mCmdResponse);
                break;
            }
            case ACK_DRIVER_CANCEL: {
                onDriverCancelAck(packet);
                break;
            }
            case ACK_UPDATE_CONTRACT_MONEY: {
                // The raw message is logged and dispatched under the same tag.
                String TAG = "AckUpdateContractMoney";
                LogHelper.logLabeledValue(TAG, packet.getRawMessage());
                AckDispatcher.dispatch(TAG, packet.getRawMessage());
                break;
            }
            case ACK_INVITE: {
                if (tripController.getUserInfoPanel() != null) {
                    tripController.getUserInfoPanel().onInviteAck(packet);
                }
                break;
            }
            case ACK_RESET_SOURCE: {
                onResetSourceAck(packet);
                break;
            }
            case FORWARD_TEXT: {
                onForwardText(packet);
                break;
            }
            case OPERATOR_ACCEPT_CATCHED: {
                InvitationResponse invitation = (InvitationResponse) packet.getRawMessage();
                // Acceptances for a request id the activity holds no book for are ignored.
                if (!mainActivity.hasBookWithNumber(invitation.requestId)) {
                    return;
                }
                tripController.setCatchedListener(invitation.response);
                break;
            }
            case NOTIFY_CATCHED_USER: {
                ToastUtil.showToastNoBackground(mainActivity, R.string.ReceivedFragment_sent_catched_user_success);
                break;
            }
            default: {
                // Nothing
            }
        }
    }

    @Override
    public void onFailure(int errorCode, Packet packet) {
    }
}
