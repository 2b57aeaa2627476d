package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * CATCHED_USER: the passenger is on board, with the distance from the pick-up point and the
 * vehicle's location.
 */
public class CaughtUserMessage extends TcpMessage {
    @FieldIndex(index = 0)
    public String bookId;
    @FieldIndex(index = 1)
    public float distance;
    @FieldIndex(index = 2)
    public LatLng location;

    public CaughtUserMessage(String bookId, float distance, LatLng location) {
        this.bookId = bookId;
        this.distance = distance;
        this.location = location;
    }

    @Override
    public MessageType getType() {
        return MessageType.CATCHED_USER;
    }
}
