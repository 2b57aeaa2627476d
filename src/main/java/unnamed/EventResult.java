package unnamed;

/**
 * How a request ended, as told to the screen that sent it.
 */
public class EventResult {
    public enum Type {
        TIMEOUT
    }
}
