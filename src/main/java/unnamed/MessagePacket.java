/*
 * Event message of type START, acknowledged with ACK_START. Its fields carry @FieldIndex
 * positions, from the default on status through 8 on level. The status enum carries a @FieldLength
 * tied to Android's signed 8-bit data type.
 */
package unnamed;

import android.renderscript.Element;

public class MessagePacket extends BaseEventSource {
    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum EncodingStatus {
        UNKNOWN, CORRECTLY_XNCODE
    }

    @FieldIndex
    public EncodingStatus status;

    @FieldIndex(index = 1)
    public String deviceId;

    @FieldIndex(index = 2)
    public String plate;

    @FieldIndex(index = 3)
    public String driverId;

    @FieldIndex(index = 4)
    public String message;

    @FieldIndex(index = 5)
    public int speed;

    @FieldIndex(index = 6)
    public boolean active;

    @FieldIndex(index = 7)
    public short index;

    @FieldIndex(index = 8)
    public byte level;

    @Override
    public TabletMessageType getType() {
        return TabletMessageType.START;
    }

    @Override
    public TabletMessageType getAckType() {
        return TabletMessageType.ACK_START;
    }
}
