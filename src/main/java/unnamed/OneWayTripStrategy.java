package unnamed;

/**
 * With a ready blackbox: the box's drive records feed the meter.
 */
public class OneWayTripStrategy extends TripViewStrategy {

    public OneWayTripStrategy(PassengerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onTabletMessage(TabletMessage message) {
        if (message.getPayload() instanceof DriveRecord
                && getFareMeter().onRecord((DriveRecord) message.getPayload())) {
            refresh();
        }
    }
}
