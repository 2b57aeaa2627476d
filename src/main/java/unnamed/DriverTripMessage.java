package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * ACK_CONFIRM_DONE: tells the server the driver took its confirmation of the finished trip.
 */
public class DriverTripMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public LatLng location;

    public DriverTripMessage(String tripId, LatLng location) {
        this.tripId = tripId;
        this.location = location;
    }

    @Override
    public MessageType getType() {
        return MessageType.ACK_CONFIRM_DONE;
    }
}
