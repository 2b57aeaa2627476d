package unnamed;

/**
 * Two-way meter without a back way: finishing confirms the payment at the distance driven.
 */
public class TwoWayTripStrategy extends OneWayTripStrategy {

    public TwoWayTripStrategy(PassengerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFinish() {
        getLifecycle().applyAction(TripFareMeter.MeterAction.CONFIRM_PAYMENT, getLifecycle().getDistance());
        super.onFinish();
    }
}
