package unnamed;

/**
 * Whether the driver is online to the dispatch server.
 */
public enum OnlineStatus {
    ONLINE,
    OFFLINE
}
