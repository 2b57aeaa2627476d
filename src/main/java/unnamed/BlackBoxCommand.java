package unnamed;

import android.renderscript.Element;

/**
 * Trip command to the blackbox (start or end its trip); the box answers ACK_BLACKBOX_TRIP with a
 * StartTripResponse.
 */
public class BlackBoxCommand extends BaseEventSource {
    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum CommandType {
        START, END
    }

    @FieldIndex
    public CommandType type;

    public BlackBoxCommand(CommandType type) {
        this.type = type;
    }

    @Override
    public TabletMessageType getType() {
        return TabletMessageType.BLACKBOX_TRIP;
    }

    @Override
    public TabletMessageType getAckType() {
        return TabletMessageType.ACK_BLACKBOX_TRIP;
    }
}
