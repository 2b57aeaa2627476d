package unnamed;

/**
 * ALERT_SOS: an SOS or traffic-jam alert from the driver, answered by ACK_ALERT_SOS of the same
 * type.
 */
public class SosRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public AlertSosAck.RequestType type;
    @FieldIndex(index = 1)
    public String tripId;
    @FieldIndex(index = 2)
    public String userId;

    public SosRequest(AlertSosAck.RequestType type) {
        this.type = type;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALERT_SOS;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_ALERT_SOS;
    }
}
