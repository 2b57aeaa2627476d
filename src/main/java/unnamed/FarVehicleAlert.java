/*
 * Message describing an alert about a far-away vehicle: its position, timestamp, destination,
 * speed, distance, duration, bearing and a text description. Each field carries a fixed FieldIndex
 * from 0 to 8. The message and acknowledgement types are constant for every instance.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FarVehicleAlert extends BaseMessage {
    public static final int ACK_TYPE_NONE = 0;
    public static final int ACK_TYPE_ACTIVE = 1;
    public static final int ACK_TYPE_DONE = 2;

    /**
     * Source retention means the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FarVehicleAlertType {}

    @FieldIndex(index = 0)
    public int type;
    @FieldIndex(index = 1)
    public LatLng position;
    @FieldIndex(index = 2)
    public long timestamp;
    @FieldIndex(index = 3)
    public LatLng destination;
    @FieldIndex(index = 4)
    public int speed;
    @FieldIndex(index = 5)
    public int distance;
    @FieldIndex(index = 6)
    public long duration;
    @FieldIndex(index = 7)
    public float bearing;
    @FieldIndex(index = 8)
    public String description;

    /**
     * Only type is set here; the other fields keep their defaults (null, 0 or 0.0) until assigned.
     */
    public FarVehicleAlert(int type) {
        this.type = type;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALERT_FAR_VEHICLE_CLIENT;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_ALERT_FAR_VEHICLE_CLIENT;
    }

}
