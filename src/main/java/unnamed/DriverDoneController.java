/*
 * Finishes the current trip and reacts to the operator's answer. finishTrip sends a finish request
 * over TCP. When the session is offline or the attempt limit from the payment config is passed, it
 * posts the request through DoneRequestTask instead. onDoneResponse handles the acknowledgement
 * and opens the payment screen given by the caller. The trip and config are read once in the
 * constructor, so a controller serves the trip that was current when it was built.
 */
package unnamed;

import android.os.Handler;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.qrcode.QRCodeTransfers;
import com.peltafen.sdriver.qrcode.ViettelPayFragment;

public class DriverDoneController {

    protected MainActivity activity;
    protected Trip trip;
    /**
     * A maxAttempts of zero or less turns off both the attempt limit in finishTrip and the failure
     * limit in sendDoneRequest.
     */
    private final AppSettings.PaymentTripConfig config;
    /**
     * attemptCount counts TCP finish attempts and is reset by clear; doneCount counts failed
     * posted done requests and is only ever incremented.
     */
    private int attemptCount, doneCount;

    public DriverDoneController(MainActivity activity) {
        this.activity = activity;
        this.trip = activity.getCurrentBook();
        this.config = AppSettings.getPaymentTripConfig();
    }

    /**
     * Xử lý khi nhận được ACK cho DONE
     */
    public boolean onDoneResponse(Packet packet, PaymentMethod payment) {
        ColumnBinding ack = (ColumnBinding) packet.getRawMessage();
        if (ack.active) {
            // On acceptance the trip status is stored and a trip message with the current location
            // is sent before any payment screen opens.
            StatusTable.updateTripStatus(activity, activity.getSession(), trip.bookId);
            activity.sendTcpMessageNoCheck(new DriverTripMessage(trip.tripId,
                    AppContext.getInstance().currentLocation));
            if (payment != null) {
                // 1: QRPAY, 2: VIETTEL_PAY
                if (payment.type == 1) {
                    activity.showPassengerFragment(QrPayFragment.newInstance());
                } else if (payment.type == 2) {
                    // The main screen is reset first, and one second later the wallet dialog is
                    // posted with the payment fare as the transfer amount.
                    activity.resetMain();
                    new Handler().postDelayed(() -> {
                        QRCodeTransfers transfer = new QRCodeTransfers();
                        transfer.amount = payment.fare;
                        activity.showFragmentDialog(ViettelPayFragment.createViettelPayFragment(transfer));
                    }, 1000);
                } else {
                    activity.resetMain();
                }
            } else {
                activity.resetMain();
            }
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.finish_operator_not_finish);
        }
        // The caller learns whether the operator accepted the finish; on refusal only a toast is
        // shown and the trip status is left unchanged.
        return ack.active;
    }

    /**
     * Xây finish request từ trip với đầy đủ thông tin
     */
    public FinishRequest buildFinishRequest() {
        FinishRequest builder = buildBaseFinishRequest();
        builder.route = trip.getRouteInfo().buildRoute(trip);
        return builder;
    }

    /**
     * Xây finish request với đầy đủ thông tin cơ bản
     */
    public FinishRequest buildBaseFinishRequest() {
        FinishRequest builder = new FinishRequest(trip.tripId,
                AppContext.getInstance().currentLocation);
        builder.distance = trip.getTripDetail().getDistance();
        builder.duration = trip.getTripDetail().getDuration();
        builder.fromLocation = trip.fromAddress.location;
        builder.setTimestamp(trip.startTime);
        builder.totalPrice = trip.getTripDetail().getTotalPrice();
        builder.discount = trip.getTripDetail().getDiscount();
        // The surcharge is always sent as zero, whatever the trip detail holds.
        builder.surcharge = 0;
        builder.bookId = trip.bookId;
        builder.vehicleId = trip.getTripDetail().getVehicle().getVehicleId();
        // Each flag bit is set or cleared from the matching trip option, and other bits already in
        // builder.flags stay as they were.
        int flags = builder.flags;
        flags = BitOps.setBitFlag(Trip.StatusFlag.BLACKBOX_DISCONNECT,
                flags, trip.isOptionEnabled(DriverOption.TURN_OFF_BLACKBOX));
        flags = BitOps.setBitFlag(Trip.StatusFlag.AUTO_CREATE_TRIP,
                flags, trip.isOptionEnabled(DriverOption.AUTO_CREATE_TRIP));
        builder.flags = flags;
        return builder;
    }

    /**
     * A new finish counts its attempts from zero again.
     */
    public void clear() {
        attemptCount = 0;
    }

    /**
     * Hoàn thành chuyến đi với các thông tin mặc định
     */
    public boolean finishWithDefaults() {
        return finishTrip(buildBaseFinishRequest());
    }

    /**
     * Hoàn thành chuyến đi
     */
    public boolean finishTrip(FinishRequest request) {
        // A null request falls back to the base request, which carries no route.
        if (request == null)
            request = buildBaseFinishRequest();
        // Offline sessions skip the operator check and the attempt counter and go straight to the
        // posted done request.
        if (activity.getSession().isOffline()) {
            return sendDoneRequest(request);
        }
        if (!activity.checkOperatorConnected()) return false;
        // Counted only after the operator check passes. With maxAttempts 3, calls one to three go
        // over TCP, and every later call goes through sendDoneRequest until clear resets the
        // count.
        attemptCount++;
        if (config.maxAttempts > 0 && attemptCount > config.maxAttempts) {
            return sendDoneRequest(request);
        }
        return activity.sendTcpMessageWithResource(request,
                R.string.finish_wait_stop_from_operator);
    }

    /**
     * Hoàn thành chuyến đi
     */
    public boolean finishWithExtras() {
        return finishTrip(buildFinishRequest());
    }

    /**
     * Send finish request.
     */
    public boolean sendDoneRequest(FinishRequest done) {
        // Returns false with no side effects when there is no network. Otherwise it returns true
        // once the task is started, before any result is known.
        if (!BaseActivity.checkNetworkConnected(activity)) return false;
        LoadingDialogHelper.showLoading(activity);
        DoneRequestTask.Builder builder = new DoneRequestTask.Builder(done);
        builder.sessionId = activity.getSession().sessionId;
        builder.token = activity.getSession().profile.token;
        builder.deviceId = activity.getSession().deviceId;
        DoneRequestTask doneTask = new DoneRequestTask(
                new ResponseCallback<DoneRequestTask.DoneResult>() {

                    private void handleFailure() {
                        doneCount++;
                        // hien thong bao gui Done khong thành cong
                        int maxAttempts = config.maxAttempts;
                        // With maxAttempts 3, the first two failures show a toast. The third
                        // deletes all stored trips and leaves the activity with the offline-mode
                        // logout action. clear does not reset doneCount, so failures add up over
                        // the controller's life.
                        if (maxAttempts > 0 && doneCount >= maxAttempts) {
                            TripDao.deleteAllTrips(activity);
                            activity.leaveWithErrorMessage(
                                    LoginFailureAction.LOGOUT_RUN_OFFLINE_MODE,
                                    activity.getString(R.string.runable_mode_send_done_success));
                        } else {
                            ToastUtil
                                    .showToastNoBackground(activity,
                                            R.string.runable_mode_send_done_fail);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, DoneRequestTask.DoneResult result) {
                        LogHelper.logDebug("DriverDoneV2Controller Response:" + result);
                        // A null result, or one without success, counts as a failure, the same as
                        // a task error.
                        if (result != null && result.success) {
                            // On success all stored trips are deleted and the activity is left
                            // with the offline-mode logout action.
                            TripDao.deleteAllTrips(activity);
                            activity.leaveWithErrorMessage(
                                    LoginFailureAction.LOGOUT_RUN_OFFLINE_MODE,
                                    activity.getString(R.string.runable_mode_send_done_success));
                        } else {
                            handleFailure();
                        }
                    }

                    @Override
                    public void onStart(int resultCode) {
                        LoadingDialogHelper.hideLoading(activity);
                    }

                    @Override
                    public void onError(int resultCode, Throwable th) {
                        handleFailure();
                    }

                });
        doneTask.execute(builder);
        return true;
    }
}
