package unnamed;

/**
 * One frame of the dispatch link: a 24-byte header (marker, type code, message id, time in ms,
 * body length at offset 19, compressed flag), the body written by ByteSerializer from the
 * message, and a last byte holding the low 8 bits of the sum of all bytes before it.
 */
public class Packet {
    public static final byte[] MAGIC_MARKER = {'$', 'D', 'I', 'S', 'P'};
    public static final int HEADER_LENGTH = 24;

    public MessageType messageType = MessageType.UNKNOW;
    public int messageId;
    /**
     * Set when the frame is built; a received frame carries the sender's time.
     */
    public long timestamp;
    public boolean compressed;
    /**
     * Extra data a handler puts on the packet for the next one, such as a cancel title.
     */
    public Object attachment;
    private Object rawMessage;
    private SendCallback listener;

    public Packet() {
    }

    /**
     * A BaseMessage gives its type and id; for any other body the caller sets messageType.
     */
    public Packet(Object message) {
        rawMessage = message;
        timestamp = System.currentTimeMillis();
        if (message instanceof BaseMessage) {
            messageType = ((BaseMessage) message).getType();
            messageId = ((BaseMessage) message).getMessageId();
        }
    }

    /**
     * The body is read into the type's payload class; a type without one keeps no message.
     */
    public static Packet parse(byte[] data) {
        ValueStream stream = ValueStream.wrap(data);
        stream.skip(MAGIC_MARKER.length);
        Packet packet = new Packet();
        packet.messageType = MessageType.fromCode(stream.getShort());
        packet.messageId = stream.getInt();
        packet.timestamp = stream.getLong();
        int length = stream.getInt();
        packet.compressed = stream.getBoolean();
        Class<?> payloadClass = packet.messageType.getPayloadClass();
        if (payloadClass != null && length > 0) {
            packet.rawMessage = ByteSerializer.deserialize(payloadClass, stream.getBytes(length));
        }
        return packet;
    }

    public byte[] toBytes() {
        byte[] body = rawMessage == null ? null : ByteSerializer.serialize(rawMessage);
        ValueStream stream = ValueStream.create();
        stream.putBytes(MAGIC_MARKER);
        stream.putShort((short) messageType.getCode());
        stream.putInt(messageId);
        stream.putLong(timestamp);
        stream.putInt(body == null ? 0 : body.length);
        stream.put((byte) (compressed ? 1 : 0));
        if (body != null) {
            stream.putBytes(body);
        }
        byte[] bytes = stream.toByteArray();
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return stream.put((byte) sum).toByteArray();
    }

    public Object getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(Object rawMessage) {
        this.rawMessage = rawMessage;
    }

    public SendCallback getListener() {
        return listener;
    }

    public void setCallback(SendCallback listener) {
        this.listener = listener;
    }

    public enum SendStatus {
        SENT_SUCCESS,
        SENT_FAIL;

        public static SendStatus fromCode(int code) {
            return values()[code];
        }
    }

    /**
     * Told whether the packet went out.
     */
    public interface SendCallback {
        boolean onResult(SendStatus status, Packet packet);
    }
}
