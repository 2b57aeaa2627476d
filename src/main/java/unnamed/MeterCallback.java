package unnamed;

/**
 * Codes a meter state reports when it has none of its own.
 */
public interface MeterCallback {
    int getDefaultCode();

    int getFallbackCode();
}
