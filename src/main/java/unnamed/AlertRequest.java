package unnamed;

/**
 * ALERT_DRIVER_DISCONNECT_TAXI_METER: the driver's link to the taxi meter changed; alertState
 * is the state AlertController settled on, with the position the server reported.
 */
public class AlertRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public int alertState;
    @FieldIndex(index = 1)
    public double latitude;
    @FieldIndex(index = 2)
    public double longitude;
    @FieldIndex(index = 3)
    public int locationStatus;
    @FieldIndex(index = 4)
    public float speed;
    @FieldIndex(index = 5)
    public String deviceId;
    @FieldIndex(index = 6)
    public long timestampSec;
    @FieldIndex(index = 7)
    public boolean reportMode;

    public AlertRequest(int alertState) {
        this.alertState = alertState;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }
}
