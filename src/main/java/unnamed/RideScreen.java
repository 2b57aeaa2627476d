/*
 * RideScreenBase subclass that passes the activity and the driver screen to its parent; its
 * initialize method does nothing.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class RideScreen extends RideScreenBase {
// --------------------------- CONSTRUCTORS ---------------------------

    public RideScreen(MainActivity activity, DriverScreen ride) {
        super(activity, ride);
    }

// -------------------------- OTHER METHODS --------------------------

    public void initialize() {

    }
}
