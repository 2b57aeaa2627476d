package unnamed;

/**
 * DRIVER_CMD with the ask-phone command id: the driver asks for the user's phone number.
 */
public class AskPhoneMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public int commandId;
    @FieldIndex(index = 1)
    public String tripId;
    @FieldIndex(index = 2)
    public String deviceId;

    public AskPhoneMessage(int commandId, String tripId, String deviceId) {
        this.commandId = commandId;
        this.tripId = tripId;
        this.deviceId = deviceId;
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
