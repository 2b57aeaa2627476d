/*
 * A generic source that returns a value of type X on demand.
 */
package unnamed;

public interface ValueProvider4<X> {
    
    public abstract X getValue();
}
