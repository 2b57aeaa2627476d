package unnamed;

/**
 * Host of a blackbox-driven fare meter: the trip screen, also told when the blackbox sends new
 * driver info.
 */
public interface SessionHost extends DriverScreen {
    void onDriverInfoReceived();
}
