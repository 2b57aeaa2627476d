package unnamed;

/**
 * Two-way meter with a back way: before finishing, the driver enters the return distance, which
 * prices the back way; cancelling finishes without it.
 */
public class BackWayStrategy extends TwoWayTripStrategy {

    public BackWayStrategy(PassengerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFinish() {
        new ConfirmReturnTripDialog.Builder()
                .setDistanceCallback(this::applyBackWay)
                .setNegativeListener(view -> super.onFinish())
                .show(fragment.mainActivity);
    }

    protected void applyBackWay(int distance) {
        getFareMeter().applyAction(TripFareMeter.MeterAction.CALC_BACK_PRICE, distance);
        finishMeter();
    }

    protected void finishMeter() {
        super.onFinish();
    }
}
