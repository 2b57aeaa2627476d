package unnamed;

/**
 * Receives a request's outcome by request id: onStart once the response has arrived, then exactly
 * one of onSuccess or onError.
 */
public interface ResponseCallback<T> {
    void onStart(int requestId);

    void onSuccess(int requestId, T response);

    void onError(int requestId, Throwable error);
}
