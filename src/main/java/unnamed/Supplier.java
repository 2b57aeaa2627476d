/*
 * Generic source of values of type X, produced by get without arguments.
 */
package unnamed;

public interface Supplier<X> {
    X get();
}
