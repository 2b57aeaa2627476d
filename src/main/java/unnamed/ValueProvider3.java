/*
 * Generic supplier: each provide call returns a value of type X.
 */
package unnamed;

public interface ValueProvider3<X> {
    X provide();
}
