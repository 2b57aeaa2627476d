package unnamed;

import android.content.Context;

/**
 * A request to the blackbox. BlackBoxController sends it up to three times, getDelay() apart,
 * until a message of its ack type comes back; the listener hears the outcome. TabletMessage
 * sends it under the id getType().
 */
public abstract class BaseEventSource implements ISendMessage {
    public static final long RETRY_DELAY_MS = 2000;

    public boolean cancelled;
    public int retryCount;
    public int messageCode;
    protected RequestListener listener;

    public abstract TabletMessageType getType();

    @Override
    public TabletMessageType getMessageId() {
        return getType();
    }

    @Override
    public int getMessageCode() {
        return messageCode;
    }

    /**
     * Null for a request that expects no ack; such a request is never matched to a response.
     */
    public TabletMessageType getAckType() {
        return null;
    }

    public long getDelay() {
        return RETRY_DELAY_MS;
    }

    /**
     * Null when the command is always sent.
     */
    public Confirm getConfirm() {
        return null;
    }

    public RequestListener getListener() {
        return listener;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public enum ErrorType {
        TIMEOUT,
        INVALIDE
    }

    /**
     * Tells whether the effect of a command is already in place, so it need not be sent.
     */
    public interface Confirm {
        boolean isConfirmed(Context context);
    }

    /**
     * Outcome of a request. Every hook has a default, so a listener overrides only what it needs.
     */
    public abstract static class RequestListener {
        /**
         * Called on every send of the request.
         */
        public boolean onStart(Context context) {
            return false;
        }

        public boolean isActive(Context context) {
            return true;
        }

        /**
         * A cancelled listener hears nothing more; by default once its owner is no longer active.
         */
        public boolean isCancelled(Context context) {
            return !isActive(context);
        }

        /**
         * Returns true when the timeout was handled here, so no TIMEOUT error follows.
         */
        public boolean onTimeout(Context context) {
            return false;
        }

        public void onResponse(Context context, TabletMessage message) {
        }

        public void onError(Context context, ErrorType errorType, TabletMessageType type) {
        }
    }
}
