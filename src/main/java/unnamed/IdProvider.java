package unnamed;

/**
 * Ids the app sends when none is stored.
 */
public class IdProvider {
    /**
     * The application id.
     */
    public static String getDefaultId() {
        return AppConfig.APPLICATION_ID;
    }
}
