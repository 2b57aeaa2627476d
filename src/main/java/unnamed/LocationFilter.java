package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Counts GPS movement between blackbox records while the box's pulses cannot be turned into
 * metres (no valid pulse factor); the metres wait in pendingMeters until the meter takes them.
 */
public class LocationFilter {
    public float pendingMeters;
    private final BaseFactorHandler handler;
    private final Trip.RateTable rateTable;
    private LatLng lastLocation;

    public LocationFilter(BaseFactorHandler handler, Trip.RateTable rateTable) {
        this.handler = handler;
        this.rateTable = rateTable;
    }

    /**
     * Called on each record; nothing is counted before the trip has a segment or without a fix.
     */
    public void process() {
        LatLng location = AppContext.getInstance().currentLocation;
        if (location == null || rateTable.getLastSegment() == null) {
            return;
        }
        if (lastLocation != null && !handler.isFactorValid()) {
            pendingMeters += (float) SphericalGeometry.distanceMeters(lastLocation, location);
        }
        lastLocation = location;
    }
}
