package unnamed;

/**
 * A message sent to the dispatch server. Subclasses name their type and the type of the ack
 * that answers them; the manager waits for that ack for getTimeout seconds.
 */
public abstract class BaseMessage {
    public static final int DEFAULT_TIMEOUT_SECONDS = 15;
    public static final int DEFAULT_INTERVAL_SECONDS = 5;

    public MessageType messageType = MessageType.UNKNOW;
    public boolean ackRequired = true;
    /**
     * Set once the ack arrived or the wait ended.
     */
    public boolean done;
    /**
     * Set on a relogin to be sent over a new link: TcpClient reports such a packet as a
     * disconnect instead of writing it, and the reconnect sends it.
     */
    public boolean compressed;
    public boolean async;
    private Packet.SendCallback callback;
    private MessageAction action;
    private DriverInitTripListener retryListener;

    public MessageType getType() {
        return messageType;
    }

    public MessageType getMessageType() {
        return getType();
    }

    /**
     * Null when no ack answers the message.
     */
    public MessageType getAckType() {
        return null;
    }

    public int getCode() {
        return getType().getCode();
    }

    public int getMessageId() {
        return 0;
    }

    public ExecutionMode getExecutionMode() {
        return ExecutionMode.NONE;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    /**
     * Seconds between resends while a countdown waits for the ack.
     */
    public int getIntervalSeconds() {
        return DEFAULT_INTERVAL_SECONDS;
    }

    public MessageAction getListener() {
        return action;
    }

    public void setAction(MessageAction action) {
        this.action = action;
    }

    public DriverInitTripListener getRetryListener() {
        return retryListener;
    }

    public void setRetryListener(DriverInitTripListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Drops the action and retry listener, so nothing is told about this message any more.
     */
    public void cancel() {
        action = null;
        retryListener = null;
    }

    public Packet.SendCallback getCallback() {
        return callback;
    }

    public void setSendCallback(Packet.SendCallback callback) {
        this.callback = callback;
    }

    /**
     * Asked on each resend whether the sender gave up; told when the message is finished.
     */
    public interface MessageAction {
        boolean isCancelled();

        void onDone(BaseMessage message);
    }

    /**
     * Told when the message timed out; returns whether it was sent again.
     */
    public interface DriverInitTripListener {
        boolean onRetry(BaseMessage message);
    }

    /**
     * What a timed-out message leads to.
     */
    public enum ExecutionMode {
        NONE,
        RELOGIN,
        DO_IN_UI
    }
}
