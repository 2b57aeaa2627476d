package unnamed;

/**
 * Where a location fix came from. The ordinal is stored as AppContext.locationSource.
 */
public enum LocationProvider {
    MOBILE,
    BLACKBOX
}
