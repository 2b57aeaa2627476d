package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * DRIVER_CANCEL: the driver gives up the trip on the way to the pick-up, with the reason chosen
 * from the command list (its id and name); the server answers ACK_DRIVER_CANCEL for the trip.
 */
public class DriverCancelRequest extends CommandRequest {

    public DriverCancelRequest(String tripId, MobileCommand reason, LatLng location) {
        super(tripId, reason, location);
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_CANCEL;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_DRIVER_CANCEL;
    }
}
