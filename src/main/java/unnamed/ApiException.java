package unnamed;

/**
 * A failed ApiRequest call, with its error code.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code) {
        this.code = code;
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
