/*
 * Anything that exposes a key of type X through getKey.
 */
package unnamed;

public interface KeyedItem<X>
{
  public abstract X getKey();
}
