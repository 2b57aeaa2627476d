package unnamed;

import android.renderscript.Element;

/**
 * Body of the PING to the blackbox, answered by ACK_PING with a DriveRecord. BlackBoxConnection
 * keeps one as its ping payload; a PING from the app only updates that payload's customer and
 * network status.
 */
public class DefaultNetworkRequest extends BaseEventSource {
    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum Source {
        CLOCK
    }

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum CustomerState {
        NO_CUSTOMER, HAS_CUSTOMER
    }

    @FieldIndex
    public Source source;

    @FieldIndex(index = 1)
    public CustomerState customerState;

    @FieldIndex(index = 2)
    public int networkStatus;

    /**
     * ms between the service's connection checks.
     */
    @FieldIndex(index = 3)
    public int checkInterval;

    @FieldIndex(index = 4)
    public int type;

    @Override
    public TabletMessageType getType() {
        return TabletMessageType.PING;
    }

    @Override
    public TabletMessageType getAckType() {
        return TabletMessageType.ACK_PING;
    }
}
