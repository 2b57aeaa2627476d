package unnamed;

/**
 * The tablet's confirmation of an EVENT_INFO from the blackbox.
 */
public class ConfirmEventSource extends BaseEventSource {
    @Override
    public TabletMessageType getType() {
        return TabletMessageType.ACK_EVENT_INFO;
    }
}
