/*
 * Checked exception that carries an integer code; getMessage joins the detail and the code, so
 * detail "Timeout" with code 7 reads "Timeout: 7".
 */
package unnamed;

/**
 * Lỗi nhúng mã
 */
public class CodedException extends Exception {

    private static final long serialVersionUID = -2516777155928793597L;
    private final int errorCode;
    private final String detail;

    public CodedException(String detail, int errorCode) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return detail + ": " + errorCode;
    }

}
