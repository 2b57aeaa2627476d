package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Payload of the box's ACK_INFO: the trip on its meter, with the guest count and the points the
 * trip started from.
 */
public class AckInfoMessage {
    @FieldIndex(index = 0)
    public int customerCount;
    @FieldIndex(index = 1)
    public LatLng senderLocation;
    @FieldIndex(index = 2)
    public LatLng receiverLocation;
}
