package unnamed;

/**
 * Why a location fix was not used: the filter checks of LocationTracker, or lost GPS.
 */
public enum LocationRejectReason {
    TIME,
    ACCURACY,
    VELOCITY,
    GpsDisconnect
}
