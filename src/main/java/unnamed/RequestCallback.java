package unnamed;

/**
 * Receives a request's result with a code; the result's type depends on the request.
 */
public interface RequestCallback {
    <T> void onResult(int code, T result);
}
