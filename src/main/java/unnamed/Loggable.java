package unnamed;

/**
 * Marker for objects whose fields the log dumpers (LogHelper, CommonUtils2.describeObject) expand
 * field by field.
 */
public interface Loggable {
}
