/*
 * Callback receiving the current and last Location with a timestamp, distance, speed and a
 * LocationRejectReason.
 */
package unnamed;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdate(LocationRejectReason source, Location myLocation, Location lastLocation, long timestamp, float distance, float speed);
}
