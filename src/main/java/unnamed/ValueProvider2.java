package unnamed;

/**
 * Supplies a value of type {@code X}.
 *
 * @param <X> the type of value this provider returns
 */
public interface ValueProvider2<X> {

    /**
     * @return an instance of type {@code X}
     */
    X getValue();
}
