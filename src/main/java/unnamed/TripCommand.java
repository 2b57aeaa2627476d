package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * DRIVER_CMD: a command from the driver on the trip, such as "called the user"; commandId is a
 * row of the command table and comes back in ACK_DRIVER_CMD.
 */
public class TripCommand extends BaseMessage {
    @FieldIndex(index = 0)
    public int commandId;
    @FieldIndex(index = 1)
    public String tripId;
    @FieldIndex(index = 2)
    public LatLng location;

    public TripCommand(int commandId, String tripId, LatLng location) {
        this.commandId = commandId;
        this.tripId = tripId;
        this.location = location;
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_CMD;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_DRIVER_CMD;
    }
}
