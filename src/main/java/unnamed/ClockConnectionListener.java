package unnamed;

/**
 * Told the taximeter clock's work mode when it changes.
 */
public interface ClockConnectionListener {

    void onConnectionStatus(int state);
}
