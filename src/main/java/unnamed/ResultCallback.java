package unnamed;

/**
 * Receives a result made of two values.
 */
public interface ResultCallback<A, B> {
    void onResult(A first, B second);
}
