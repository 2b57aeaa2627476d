package unnamed;

/**
 * Why a request to a server failed.
 */
public enum ConnectionError {
    TIMEOUT_CONNECTION,
    REFUSE_CONNECTION,
    INVOKE_RELOGIN,
    NO_RESULT_ERROR
}
