package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * DRIVER_GONE: the driver is near the pickup of the trip; answered by ACK_DRIVER_GONE.
 */
public class DriverGoneCommand extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public LatLng location;

    public DriverGoneCommand(String tripId, LatLng location) {
        this.tripId = tripId;
        this.location = location;
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_GONE;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_DRIVER_GONE;
    }
}
