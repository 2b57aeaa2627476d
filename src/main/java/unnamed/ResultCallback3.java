/*
 * Callback for start, stop, error, text message and event notifications.
 */
package unnamed;

public interface ResultCallback3 {
    void onStart();

    void onStop();

    void onError(Exception exception);

    void onMessage(String str);

    void onEvent(Event response);
}
