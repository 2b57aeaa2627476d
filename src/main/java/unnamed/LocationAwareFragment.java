package unnamed;

import android.location.Location;

/**
 * A main screen fragment that receives the device locations.
 */
public abstract class LocationAwareFragment extends com.peltafen.base.base.BaseFragment {

    /**
     * Whether this location counts for the meter while this screen is shown.
     */
    public boolean shouldUpdateLocation(Location location) {
        return false;
    }

    /**
     * A new location from the provider (LocationProvider ordinal); true when handled.
     */
    public boolean accept(int provider, Location location) {
        return false;
    }
}
