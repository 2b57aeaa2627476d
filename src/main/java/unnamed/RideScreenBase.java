package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Base of the ride screens: the main activity and the driver screen the ride is shown on.
 */
public class RideScreenBase {
    protected MainActivity activity;
    protected DriverScreen ride;

    public RideScreenBase(MainActivity activity, DriverScreen ride) {
        this.activity = activity;
        this.ride = ride;
    }
}
