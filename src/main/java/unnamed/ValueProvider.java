package unnamed;

/**
 * Supplies a value of type X each time get() is called.
 */
public interface ValueProvider<X> {
  X get();
}
