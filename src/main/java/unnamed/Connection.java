package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * The activity's link to the blackbox: BlackBoxController when the blackbox is enabled,
 * NullConnection otherwise.
 */
public interface Connection {
    long getLastAckTime();

    BlackboxState getState();

    boolean isReady();

    /**
     * Sends the request once.
     */
    boolean dispatch(BaseEventSource request);

    /**
     * Sends the request with retries until its ack arrives.
     */
    void send(BaseEventSource request);

    void connect();

    void notifySpeed(int speed);

    /**
     * Hands the clock info to the service for its pings.
     */
    boolean setClockInfo(BaseEventSource request);

    void sendMessage(ServiceEvent event);

    boolean isAvailable();

    boolean isConnected();

    void tryConnect();

    void unregister();
}
