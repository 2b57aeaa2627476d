package unnamed;

/**
 * Outcome of an ApiRequest call: code 0 with the data, or an error code with a message.
 */
public class ApiResult<T> {
    public int code;
    public String message;
    public T data;

    public ApiResult() {
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
