/*
 * Checked exception that can carry an ErrorDetail and a numeric offset. Only the ErrorDetail
 * constructor sets detail, and the other four leave it null. The offset starts at 0 and can be
 * changed only from inside this package.
 */
package unnamed;

public class BaseException extends Exception {

    public final ErrorDetail detail;
    private long offset;

    public long getOffset() {
        return this.offset;
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    public BaseException() {
        this.detail = null;
    }

    public BaseException(ErrorDetail detail) {
        this.detail = detail;
    }

    public BaseException(String message) {
        super(message);
        this.detail = null;
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
        this.detail = null;
    }

    public BaseException(Throwable cause) {
        super(cause);
        this.detail = null;
    }
}
