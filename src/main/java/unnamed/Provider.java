/*
 * Generic supplier interface with a single provide method.
 */
package unnamed;

public interface Provider<X> {
    X provide();
}
