package unnamed;

/**
 * Records named app events (no analytics service is linked, so they go to the debug log).
 */
public class AnalyticsTracker {
    public static void logEvent(String name) {
        LogHelper.logDebug("event: " + name);
    }
}
