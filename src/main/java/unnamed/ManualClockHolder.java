package unnamed;

/**
 * Holder of a fixed (manual fare) trip: the fare does not depend on time, so the clock never runs.
 */
public class ManualClockHolder extends BaseHolder {

    public ManualClockHolder(PassengerFragment passengerFragment) {
        super(passengerFragment);
    }

    @Override
    public void startClock() {
    }
}
