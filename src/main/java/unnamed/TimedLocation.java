/*
 * Holds a LatLng position and a timestamp; only position carries a FieldIndex.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class TimedLocation {

    @FieldIndex(index = 0)
    public LatLng position;
    public long timestamp;
}
