/*
 * Fixes Property2's value type to Integer and forwards setValue to an int setter. A null value
 * throws NullPointerException on unboxing.
 */
package unnamed;

public abstract class IntegerValueHandler<T> extends Property2<T, Integer> {
    public IntegerValueHandler(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void setValue(T object, Integer value) {
        this.setIntValue(object, value);
    }

    public abstract void setIntValue(T object, int value);
}
