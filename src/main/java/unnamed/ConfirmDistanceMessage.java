package unnamed;

/**
 * DRIVER_CMD asking the operator to confirm the trip's distance and fare when the blackbox is not
 * connected over BLE; body carries the Builder as JSON and the answer comes back in
 * ACK_DRIVER_CMD with commandId.
 */
public class ConfirmDistanceMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public int commandId;
    @FieldIndex(index = 1)
    public String tripId;
    @FieldIndex(index = 2)
    public String deviceId;
    @FieldIndex(index = 3)
    public String body;

    public ConfirmDistanceMessage(int commandId, String tripId, String deviceId) {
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

    /**
     * The JSON body: blackbox link state, distance and fare of the meter.
     */
    public static class Builder {
        public boolean blackboxConnected;
        public int distance;
        public int postage;
        private String deviceId;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
