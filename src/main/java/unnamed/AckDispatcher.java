package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a dispatch server ack to the handler a screen registered under the ack's name.
 */
public class AckDispatcher {
    private static final Map<String, AckHandler<?>> handlers = new HashMap<>();

    public static synchronized <T> void register(String name, AckHandler<T> handler) {
        handlers.put(name, handler);
    }

    public static synchronized void unregister(String name) {
        handlers.remove(name);
    }

    /**
     * Does nothing when no handler is registered under name.
     */
    @SuppressWarnings("unchecked")
    public static void dispatch(String name, Object ack) {
        AckHandler<Object> handler;
        synchronized (AckDispatcher.class) {
            handler = (AckHandler<Object>) handlers.get(name);
        }
        if (handler != null) {
            handler.onAck(ack);
        }
    }

    public interface AckHandler<T> {
        void onAck(T ack);
    }
}
