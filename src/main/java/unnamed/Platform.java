package unnamed;

/**
 * Client platform named in gateway requests.
 */
public enum Platform {
    Android;

    /**
     * The platform's number in API requests.
     */
    public int getCode() {
        return ordinal();
    }
}
