/*
 * Taxi payment screen that sends live speed to its TaxiPaymentController and decides how a trip is
 * finished. The black-box path applies when a black box is present, tracking comes from it and the
 * trip has not yet been finished through it. On that path tryFinish first sends an END command to
 * the box and moves on to wallet selection only after the box answers. In every other case it goes
 * straight to selectWallet.
 */
package unnamed;

import android.content.Context;

import com.peltafen.sdriver.main.common.DriverOption;

public class PaymentFragment3 extends  BasePaymentFragment implements BlackBoxController.SpeedListener {


    public static PaymentFragment3 newInstance7(boolean isResume){
        PaymentFragment3 fmt = new PaymentFragment3();
        fmt.setArguments(createArguments(R.layout.payment_fragment_in_taxi, isResume));
        return  fmt;
    }
    @Override
    public void onSpeedChanged(int kph) {
        getPresenter().setSpeed(kph);
    }




    @Override
    public boolean tryFinish() {
        if (!checkUserAlert())
            return false;
        // The option check makes this path one-time: a successful reply sets the option, so a
        // later call skips the box.
        if (activity.hasBlackbox() && !trip.isOptionEnabled(DriverOption.CAR_FINISH_TRIP_FROM_BLACKBOX)) {
            if (activity.getTrackingSource().getTrackingType() == TrackingType.BLACKBOX) {
                BaseEventSource eventSource = new BlackBoxCommand(BlackBoxCommand.CommandType.END);
                eventSource.setRequestListener(new BaseEventSource.RequestListener() {
                    @Override
                    public boolean onStart(Context context) {
                        LoadingDialogHelper.showLoading(activity);
                        return false;
                    }

                    @Override
                    public boolean isActive(Context context) {
                        return isAttached();
                    }

                    @Override
                    public void onError(Context context, BaseEventSource.ErrorType errorType, TabletMessageType messageType) {
                        LoadingDialogHelper.hideLoading(activity);
                        // The option stays unset here, so calling tryFinish again resends END.
                        ToastUtil.showToastNoBackground(activity, "Có lỗi khi kết thúc cuốc khách");
                    }

                    @Override
                    public void onResponse(Context context, TabletMessage response) {
                        trip.setOption(DriverOption.CAR_FINISH_TRIP_FROM_BLACKBOX, true);
                        activity.onTripFinished();
                        LoadingDialogHelper.hideLoading(activity);
                        selectWallet(null);
                    }
                });
                activity.executeEvent(eventSource);
                // Returns true at once while the END command is still pending. The wallet step
                // follows later in onResponse.
                return true;
            }

        }
        return selectWallet(null);
    }


    @Override
    public void initPaymentController() {
        this.paymentController = new TaxiPaymentController(activity);
    }
    public TaxiPaymentController getPresenter() {
        // Relies on initPaymentController having stored a TaxiPaymentController. Otherwise the
        // cast fails, or null is returned if nothing was stored.
        return (TaxiPaymentController) paymentController;
    }


}
