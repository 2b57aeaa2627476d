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
        getFareMeter().applyAction(TripFareMeter.MeterAction.CONFIRM_PAYMENT, getFareMeter().getDistance());
        super.onFinish();
    }
}
