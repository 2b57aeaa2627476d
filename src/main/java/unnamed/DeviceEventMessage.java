package unnamed;

/**
 * DRIVER_CMD reporting a device event on the trip (commandId from the command table), with the
 * device id and a text.
 */
public class DeviceEventMessage extends TcpMessage {
    @FieldIndex(index = 0)
    public int commandId;
    @FieldIndex(index = 1)
    public String tripId;
    @FieldIndex(index = 2)
    public String deviceId;
    @FieldIndex(index = 3)
    public String content;

    public DeviceEventMessage(int commandId, String tripId, String deviceId) {
        this.commandId = commandId;
        this.tripId = tripId;
        this.deviceId = deviceId;
    }

    public void setResultCallback(Packet.SendCallback callback) {
        setOnSentListener(callback);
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
