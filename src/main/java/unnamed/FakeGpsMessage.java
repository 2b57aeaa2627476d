package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The driver command reporting mock-location apps on the device, listed in appsJson.
 */
public class FakeGpsMessage extends TripCommand {
    @FieldIndex(index = 3)
    public String appsJson;

    public FakeGpsMessage(int commandId, String tripId, LatLng location) {
        super(commandId, tripId, location);
    }
}
