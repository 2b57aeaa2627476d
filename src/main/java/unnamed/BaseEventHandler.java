package unnamed;

/**
 * Receiver of blackbox traffic: each message from the box, and data passed on by its handlers.
 */
public interface BaseEventHandler {
    void onEvent(TabletMessage message);

    <T> void onDataReceived(T data);
}
