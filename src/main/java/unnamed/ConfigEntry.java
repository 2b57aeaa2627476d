package unnamed;

/**
 * ACK_DRIVER_INIT_TRIP: enabled says whether the manual trip was created; label is the server's
 * text when it was not; priority is the created trip's priority code.
 */
public class ConfigEntry {
    @FieldIndex(index = 0)
    public boolean enabled;
    @FieldIndex(index = 1)
    public String label;
    @FieldIndex(index = 2)
    public int priority;
}
