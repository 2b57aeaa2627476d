package unnamed;

/**
 * The login (START) to the blackbox, carrying the company's xnCode; the box answers ACK_START.
 */
public class ConnectingEventSource extends BaseEventSource {
    @FieldIndex
    public String xnCode;

    public ConnectingEventSource(String xnCode) {
        this.xnCode = xnCode;
    }

    @Override
    public TabletMessageType getType() {
        return TabletMessageType.START;
    }

    @Override
    public TabletMessageType getAckType() {
        return TabletMessageType.ACK_START;
    }
}
