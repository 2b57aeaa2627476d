/*
 * A mutable pair of a string value and a long timestamp.
 */
package unnamed;

public class TimedValue {
    public long timestamp;
    public String value;
}
