package unnamed;

/**
 * The taximeter clock's work mode: 0 while the clock is online.
 */
public final class ClockStatus {

    public static boolean isOnline(int workMode) {
        return workMode == 0;
    }
}
