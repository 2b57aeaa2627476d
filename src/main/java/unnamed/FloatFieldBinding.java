/*
 * Binds a float field: applyValue unboxes the Float and passes the primitive to the subclass's
 * applyFloat.
 */
package unnamed;

public abstract class FloatFieldBinding<T> extends Property2<T, Float> {

    public FloatFieldBinding(String fieldName) {
        super(Float.class, fieldName);
    }

    @Override public final void applyValue(T target, Float value) {
        applyFloat(target, value);
    }

    public abstract void applyFloat(T target, float value);
}
