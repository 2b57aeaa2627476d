/*
 * DataException subtype that adds no state and only passes its three constructor forms through to
 * the parent.
 */
package unnamed;

public class AppException2 extends DataException {
    public AppException2() {
        super();
    }

    public AppException2(final ErrorInfo e) {
        super(e);
    }

    public AppException2(final Throwable cause) {
        super(cause);
    }
}
