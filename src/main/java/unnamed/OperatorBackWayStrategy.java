package unnamed;

/**
 * Back way confirmed with the operator: the back price for the entered distance is shown first,
 * and only its confirmation prices the back way.
 */
public class OperatorBackWayStrategy extends BackWayStrategy {

    public OperatorBackWayStrategy(PassengerFragment fragment) {
        super(fragment);
    }

    @Override
    protected void applyBackWay(int distance) {
        Object backPrice = getFareMeter().applyAction(TripFareMeter.MeterAction.CALC_BACK_PRICE_MANUAL, distance);
        ConfirmDialog dialog = new ConfirmDialog(fragment.mainActivity,
                fragment.formatPrice(backPrice instanceof Number ? ((Number) backPrice).floatValue() : 0),
                view -> super.applyBackWay(distance));
        fragment.showDialog(dialog);
    }
}
