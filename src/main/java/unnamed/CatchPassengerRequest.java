package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * CATCHED_USER: the driver reports the user caught, with the distance to the pickup; the
 * operator answers with OPERATOR_ACCEPT_CATCHED.
 */
public class CatchPassengerRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public float distance;
    @FieldIndex(index = 2)
    public LatLng location;

    public CatchPassengerRequest(String tripId, float distance, LatLng location) {
        this.tripId = tripId;
        this.distance = distance;
        this.location = location;
    }

    @Override
    public MessageType getType() {
        return MessageType.CATCHED_USER;
    }
}
