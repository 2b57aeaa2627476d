package unnamed;

/**
 * Payload of an EVENT_STATE_TRIP as BlackBoxConnection reads it: data is echoed back in the
 * confirmation.
 */
public class DataReplyPayload {
    @FieldIndex
    public int data;
}
