package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * DONE: the driver finished the trip, with its totals; CONFIRM_DONE answers it.
 */
public class FinishRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public LatLng location;
    @FieldIndex(index = 2)
    public String bookId;
    @FieldIndex(index = 3)
    public LatLng fromLocation;
    @FieldIndex(index = 4)
    public long timestamp;
    @FieldIndex(index = 5)
    public int distance;
    @FieldIndex(index = 6)
    public int duration;
    @FieldIndex(index = 7)
    public int totalPrice;
    @FieldIndex(index = 8)
    public int discount;
    @FieldIndex(index = 9)
    public int surcharge;
    @FieldIndex(index = 10)
    public int vehicleId;
    @FieldIndex(index = 11)
    public int flags;
    // the driven route, set only for a finish with extras
    @FieldIndex(index = 12)
    public String route;

    public FinishRequest(String tripId, LatLng location) {
        this.tripId = tripId;
        this.location = location;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public MessageType getType() {
        return MessageType.DONE;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.CONFIRM_DONE;
    }
}
