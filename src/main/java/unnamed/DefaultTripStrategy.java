package unnamed;

/**
 * Strategy of the finish screen: blackbox records feed the meter, whose total the screen shows.
 */
public class DefaultTripStrategy extends OneWayTripStrategy {

    public DefaultTripStrategy(PassengerTripFinishFragment fragment) {
        super(fragment);
    }
}
