package unnamed;

/**
 * Runs an action with no arguments and no result.
 */
public interface Callback {
    void call();
}
