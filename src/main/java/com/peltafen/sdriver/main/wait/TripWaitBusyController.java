/*
 * Sends the driver's request to go off duty over TCP, with a reason or without one depending on
 * whether the driver is on a trip. sendBusy is the entry point: off trip it sends a request with
 * no reason, and on trip it opens a command list whose selection sends a request tied to that trip
 * and customer. Each send records isOnTrip, which onBusyAck later uses to pick the success toast
 * and to decide whether to call onReady. busyState keeps the chosen command so the toast can name
 * the customer.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.google.gson.Gson;

import unnamed.AppContext;
import unnamed.R;
import unnamed.Callback;
import unnamed.CommandListDialog;
import unnamed.CommandMessage;
import unnamed.DriverCmdAck;
import unnamed.LogHelper;
import unnamed.ToastUtil;
import unnamed.MobileCommand;

public class TripWaitBusyController {

    private boolean isOnTrip = false;
    private MobileCommand busyState;
    private MainActivity mainActivity;
    private Callback onReady;


    public TripWaitBusyController(MainActivity mainActivity, Callback onReady) {
        this.mainActivity = mainActivity;
        this.onReady = onReady;
    }

    private void sendBusyWithReason(MobileCommand busyState) {

        LogHelper.logDebug("X\u1eed l\u00fd ngh\u1ec9 kinh doanh v\u1edbi l\u00fd do");
        LogHelper.logValue(busyState);
        // A null selection sends nothing and leaves isOnTrip and busyState unchanged.
        if (busyState == null)
            return;

        isOnTrip = mainActivity.getDriverStatus().onTrip;
        this.busyState = busyState;
        int command = mainActivity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE);
        CommandMessage busyMessage = new CommandMessage(command, "", AppContext.getInstance().currentLocation);
        // The request carries the selected command's trip id and customer name with the flag
        // false; the no-reason path sends 0, an empty name and true.
        CommandMessage.BusyRequest busyRequest = new CommandMessage.BusyRequest(
                busyState.tripId, busyState.customerName, false);
        busyMessage.data = new Gson().toJson(busyRequest);
        busyMessage.setRetryListener(sendMessage -> {
            ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_sent_busy_command_timeout_alert);
            return false;
        });

        // On this path onReady runs before the message is sent, whatever reply follows; onBusyAck
        // calls it again only when isOnTrip is false.
        if (onReady != null)
            onReady.call();
        mainActivity.sendTcpMessageWithResource(busyMessage, R.string.trip_wait_sent_busy_command_wait);
    }

    /*
     * Gửi nghỉ không có lý do
     */
    private void sendBusyNoReason() {
        isOnTrip = mainActivity.getDriverStatus().onTrip;
        int command = mainActivity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE);
        CommandMessage busyMessage = new CommandMessage(command, "", AppContext.getInstance().currentLocation);
        CommandMessage.BusyRequest busyRequest = new CommandMessage.BusyRequest(
                0, "", true);
        busyMessage.data = new Gson().toJson(busyRequest);
        busyMessage.setRetryListener(sendMessage -> {
            ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_sent_busy_command_timeout_alert);
            // On timeout, onReady still runs if the driver was off trip at send time, the same as
            // onBusyAck does on success.
            if (!isOnTrip && onReady != null)
                onReady.call();

            return false;
        });

        mainActivity.sendTcpMessageWithResource(busyMessage, R.string.trip_wait_sent_busy_command_wait);
    }

    private void showBusyConfirm() {
        // Cleared before the list opens so that an ack never names a customer from an earlier
        // selection.
        busyState = null;
        CommandListDialog dialog = CommandListDialog
                .newInstance(R.string.trip_wait_sent_busy_command_title, TripStateAction.WAITING, MobileCommand.Status.WAIT_READY_BUSY);
        dialog.setSelectionListener(this::sendBusyWithReason);
        mainActivity.showFragmentDialog(dialog);
    }

    //region Actions
    public void onBusyAck(final DriverCmdAck reply) {
        if (!isOnTrip) {
            ToastUtil.showToastNoBackground(mainActivity, R.string.trip_wait_sent_busy_command_ack_success_alert_2);
        } else {
            String customerName = "";
            if (busyState != null)
                customerName = busyState.customerName;

            ToastUtil.showToastNoBackground(mainActivity, mainActivity.getString(R.string.trip_wait_sent_busy_command_ack_success_alert, customerName));
        }

        if (!isOnTrip && onReady != null)
            onReady.call();
    }

    public void sendBusy() {
        if (!mainActivity.getDriverStatus().onTrip) {
            sendBusyNoReason();
        } else {
            showBusyConfirm();
        }
    }
    //endregion
}
