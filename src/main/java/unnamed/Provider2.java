package unnamed;

/**
 * Interface to provide data
 */
public interface Provider2<X> {

  /**
   * @return object of given type X
   */
  X get();
}
