package unnamed;

/**
 * Endpoints of the company HTTP API; the name is the last part of the request URL.
 */
public enum RequestCommand implements NamedItem {
    CHECK_TRIP,
    CHECK_VERSION_SERVER,
    DRIVER_SYNC,
    DRIVER_SYNC_V4,
    DRIVER_TRIP_V3,
    DRIVER_TRIP_SUMMARY,
    ESTIMATE_ROUTE,
    GET_ARTICLES,
    GET_DRIVER_LOCK_AUTO_HISTORIES,
    GET_DRIVER_VIOLATION_SUMMARY,
    GET_DRIVER_VIOLATION_HISTORIES,
    GET_HELPER,
    GET_HIT_MAP_DATA,
    GET_LOCATION_PACKAGE,
    GET_RATING_HISTORY_DETAIL,
    GET_TRIP_HISTORY,
    GET_TRIP_SEGMENT_BY_BOOK_ID,
    GET_UNPAID_TRIP,
    GET_WALLET_HISTORY,
    LOCATION_ERROR_LOG,
    LOCATION_INFO,
    REGISTER_BLUETOOTH;

    @Override
    public String getName() {
        return name();
    }
}
