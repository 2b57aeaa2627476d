package unnamed;

/**
 * Payload of an EVENT_STATE_TRIP from the blackbox. The service echoes data back in its
 * confirmation; the app ignores a disabled event.
 */
public class DataReplyPayload {
    @FieldIndex
    public int data;

    @FieldIndex(index = 1)
    public boolean enabled;
}
