/*
 * Exception type extending DataException, built with no argument, with a wrapped cause, or with an
 * ErrorMessage.
 */
package unnamed;

public class AppException extends DataException {

    public AppException() {
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public AppException(ErrorMessage message) {
        super(message);
    }

}
