package unnamed;

/**
 * Receives a single result value.
 */
public interface ResultCallback2<T> {
    void onResult(T result);
}
