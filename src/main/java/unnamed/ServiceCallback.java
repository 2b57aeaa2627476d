package unnamed;

/**
 * Builds the HTTP request for a ServiceTask from the encoded parameter and receives its result.
 */
public interface ServiceCallback<T> {
    HttpRequest createRequest(String commandData);

    void onResult(T result);
}
