package unnamed;

/**
 * Finish screen two-way meter whose back way the driver confirms with the return distance.
 */
public class ConfirmedTwoWayTripStrategy extends BackWayStrategy {

    public ConfirmedTwoWayTripStrategy(PassengerTripFinishFragment fragment) {
        super(fragment);
    }
}
