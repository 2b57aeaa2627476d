package unnamed;

/**
 * Marker for config objects parsed from a setting's JSON value and cached by AppSettings.
 */
public interface Configurable {
}
