package unnamed;

/**
 * Marks a screen that creates a trip by hand (the driver's own trip).
 */
public interface ManualTripListener {
}
