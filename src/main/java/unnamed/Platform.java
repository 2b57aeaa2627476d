package unnamed;

/**
 * Client platform named in gateway requests.
 */
public enum Platform {
    Android
}
