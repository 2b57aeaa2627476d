/*
 * Converts a message to and from a frame of header, message code, six-byte time, message ID,
 * length and serialized body, closed by a checksum. toBytes takes the code and ID from an
 * ISendMessage payload and stamps the current time; parse reads the fields back in the same order
 * and deserializes the body into the payload class of the message type. Both directions overwrite
 * the public fields, so an instance holds the last frame built or read.
 */
package unnamed;

import java.util.Calendar;

public class TabletMessage implements Cloneable {
    public static final byte[] HEADER = new byte[]{(byte) '$', (byte) 'D', (byte) 'T', (byte) 'X', (byte) 'G'};
    public static final int HEADER_SIZE = 5;
    public static final int LENGTH_SIZE = 4;
    public static final int TIME_SIZE = 6;
    public static final int MESSAGE_ID_SIZE = 2;
    public static final int CHECKSUM_SIZE = 4;
    public static final int MESSAGE_CODE_SIZE = 1;
    public static final int FIXED_FIELDS_SIZE = 17;
    /**
     * Sum of the header, code, time, ID, length and checksum sizes: 5 + 1 + 6 + 2 + 4 + 4 = 22.
     */
    public static final int MIN_MESSAGE_SIZE = 22;
    
    public int length;
    public int messageCode;
    public Object payload;
    public TabletMessageType messageId;
    public long time;
    
    /**
     * The result of parse is ignored, so null bytes yield a message with default fields rather
     * than null.
     */
    public static TabletMessage fromBytes(byte[] bytes) {
        TabletMessage message = new TabletMessage();
        message.parse(bytes);
        return message;
    }
    
    /**
     * convert lớp byte sang lớp calendar
     *
     * @param data
     * @return
     */
    public long parseTime(byte[] data) {
        if (data == null || data.length != TIME_SIZE)
            throw new IllegalArgumentException("Lỗi convert loại time từ Hộp đen lên tablet => 6 byte");
        long milliseconds;
        Calendar cal = Calendar.getInstance();
        // All-zero year, month and day bytes give year 2000, month index 0 and day 1; otherwise
        // the month byte is 1-based, so a byte 3 becomes Calendar.MONTH 2.
        if (data[0] == 0 && data[1] == 0 && data[2] == 0) {
            cal.set(Calendar.YEAR, (data[0] + 2000));
            cal.set(Calendar.MONTH, data[1]);
            cal.set(Calendar.DAY_OF_MONTH, (data[2] + 1));
        } else {
            cal.set(Calendar.YEAR, (data[0] + 2000));
            cal.set(Calendar.MONTH, data[1] - 1);
            cal.set(Calendar.DAY_OF_MONTH, data[2]);
        }
        cal.set(Calendar.HOUR_OF_DAY, data[3]);
        cal.set(Calendar.MINUTE, data[4]);
        cal.set(Calendar.SECOND, data[5]);
        // The Calendar starts from the current time, so milliseconds are cleared to make the
        // result depend only on the six bytes.
        cal.set(Calendar.MILLISECOND, 0);
        milliseconds = cal.getTimeInMillis();
        return milliseconds;
    }
    
    public Object getPayload() {
        return payload;
    }
    
    public TabletMessageType getMessageId() {
        return messageId;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public long getTime() {
        return time;
    }
    
    public byte[] toBytes() {
        // The code and ID come from the payload, so anything but an ISendMessage, null included,
        // throws IllegalArgumentException.
        if (payload == null || !(payload instanceof ISendMessage)) {
            throw new IllegalArgumentException("Đối tượng gửi null hoặc không phải là ISendMessage");
        }
        ISendMessage postData = (ISendMessage) payload;
        ValueStream buf = ValueStream.create();
        
        // 5byte
        buf.putBytes(HEADER);
        
        // message code 1byte
        messageCode = postData.getMessageCode();
        buf.putInt(messageCode);
        
        // time 6byte
        buf.putBytes(currentTimeBytes());
        
        // message ID 2byte
        messageId = postData.getMessageId();
        buf.putShort((short) messageId.getValue());
        
        // message
        byte[] body = ByteSerializer.serialize(payload);
        // If the serializer returns null, the frame carries a zero length and no body.
        if (body != null) {
            
            // Length
            buf.putInt(body.length);
            
            // messsage body
            buf.putBytes(body);
        } else {
            // Length
            buf.putInt(0);
        }
        
        // The checksum is written after every field, and the buffer is flipped before being copied
        // out.
        buf.writeChecksum();
        buf.flip();
        
        return buf.toByteArray();
    }
    
    public void setPayload(Object payload) {
        this.payload = payload;
    }
    
    /**
     * Default định dạng byte
     *
     * @return
     */
    public byte[] currentTimeBytes() {
        byte[] data = new byte[TIME_SIZE];
        Calendar cal = Calendar.getInstance();
        // Sets time as a side effect, so after toBytes it matches the stamp written into the
        // frame.
        time = cal.getTimeInMillis();
        
        // Inverse of the non-zero branch of parseTime: year minus 2000 and a 1-based month, one
        // byte each.
        data[0] = (byte) (cal.get(Calendar.YEAR) - 2000);                // year
        data[1] = (byte) (cal.get(Calendar.MONTH) + 1);                    // month
        data[2] = (byte) cal.get(Calendar.DAY_OF_MONTH);                // day
        data[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        data[4] = (byte) cal.get(Calendar.MINUTE);
        data[5] = (byte) cal.get(Calendar.SECOND);
        
        return data;
    }
    
    public TabletMessage parse(byte[] input) {
        // Null input leaves every field untouched and returns null.
        if (input == null) {
            return null;
        }
        
        // parse buffer message
        ValueStream pBuffer = ValueStream.wrap(input);
        
        // Bỏ head
        pBuffer.skip(HEADER_SIZE);
        
        // Message code
        messageCode = pBuffer.getInt();
        
        // time
        byte[] dataTime = pBuffer.getBytes(TIME_SIZE);
        time = parseTime(dataTime);
        
        // message Id
        short dt = pBuffer.getShort();
        messageId = TabletMessageType.fromValue(dt);
        
        // message content
        length = pBuffer.getInt();
        // The body may use at most what is left after 18 leading bytes (5 + 1 + 6 + 2 + 4); with a
        // 40-byte input, a declared length above 22 throws.
        int maxBodySize = input.length - (HEADER_SIZE + MESSAGE_CODE_SIZE + TIME_SIZE + MESSAGE_ID_SIZE + LENGTH_SIZE);
        if (length > maxBodySize) {
            throw new IllegalArgumentException("Invalid message length: " + length);
        }
        // A zero or negative length skips deserialization and leaves payload as it was.
        if (length > 0) {
            byte[] dataDevice = pBuffer.getBytes(length);
            payload = ByteSerializer.deserialize(messageId.getPayloadClass(), dataDevice);
        }
        
        return this;
    }
    
    @Override
    public String toString() {
        return new StringBuilder(new String(HEADER)).append(";")
                .append("MessageCode : ").append(messageCode).append(";")
                .append("Time : ").append(time).append(";")
                .append("Length : ").append(length).append(";")
                .append("messageID : ").append(messageId).toString();
    }
}
