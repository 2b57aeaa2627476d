package unnamed;

/**
 * The tablet's confirmation of an EVENT_STATE_TRIP, echoing the event's data.
 */
public class DataEventSource extends BaseEventSource {
    @FieldIndex
    public int data;

    public DataEventSource(int data) {
        this.data = data;
    }

    @Override
    public TabletMessageType getType() {
        return TabletMessageType.ACK_EVENT_STATE_TRIP;
    }
}
