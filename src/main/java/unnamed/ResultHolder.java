/*
 * Holds the outcome of some work as a value, an exception or both; hasValue and hasException only
 * test each field for null, so a null value counts as no value.
 */
package unnamed;

public class ResultHolder<T> {

    private T value;
    private Exception exception = null;

    public Exception getException() {
        return exception;
    }

    public T getValue() {
        return value;
    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean hasValue() {
        return value != null;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
