package unnamed;

/**
 * Receives a value and answers with a result.
 */
public interface ResultCallback4<T, R> {
    R onResult(T value);
}
