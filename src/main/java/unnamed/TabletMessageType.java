package unnamed;

/**
 * Message ids of the blackbox (taximeter box) link, carried in TabletMessage's 2-byte id field.
 * An ack's id is its request's id with the high bit of the low byte set.
 */
public enum TabletMessageType {
    START(0x01, MessagePacket.class),
    ACK_START(0x81, MessagePacket.class),
    PING(0x02, DefaultNetworkRequest.class),
    ACK_PING(0x82, DriveRecord.class),
    INFO(0x03, InfoMessage.class),
    ACK_INFO(0x83, null),
    EVENT_INFO(0x04, CardData.class),
    ACK_EVENT_INFO(0x84, null),
    EVENT_STATE_TRIP(0x05, DataReplyPayload.class),
    ACK_EVENT_STATE_TRIP(0x85, null),
    BLACKBOX_RESET(0x06, null),
    BLACKBOX_TRIP(0x07, null),
    ACK_BLACKBOX_TRIP(0x87, StartTripResponse.class);

    private final int value;
    private final Class<?> payloadClass;

    TabletMessageType(int value, Class<?> payloadClass) {
        this.value = value;
        this.payloadClass = payloadClass;
    }

    public int getValue() {
        return value;
    }

    public Class<?> getPayloadClass() {
        return payloadClass;
    }

    public static TabletMessageType fromValue(int value) {
        for (TabletMessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
