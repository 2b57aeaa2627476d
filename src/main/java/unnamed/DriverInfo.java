package unnamed;

/**
 * Payload of an EVENT_STATE_TRIP message as BlackBoxController reads it; a disabled one is ignored.
 */
public class DriverInfo {
    @FieldIndex
    public boolean enabled;
}
