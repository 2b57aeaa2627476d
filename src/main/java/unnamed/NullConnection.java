/*
 * Answers every Connection query with a fixed value and ignores every command. No state is kept,
 * so each call returns the same result regardless of earlier calls.
 */
package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * A Connection that is never ready: isReady and dispatch return false, and send, connect and
 * tryConnect do nothing.
 */
public class NullConnection implements Connection {

    /**
     * This returns the current clock rather than a stored time, so any elapsed-since-ack value
     * computed from it comes out near zero.
     */
    @Override
    public long getLastAckTime() {
        return System.currentTimeMillis();
    }

    /**
     * The state is always HW_TURN_OFF, never any connected state.
     */
    @Override
    public BlackboxState getState() {
        return BlackboxState.HW_TURN_OFF;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean dispatch(BaseEventSource source) {
        return false;
    }

    @Override
    public void send(BaseEventSource source) {
        // Empty
    }

    @Override
    public void connect() {
        // Empty
    }

    @Override
    public void notifySpeed(int count) {
        // Empty
    }

    /**
     * Reports that no clock info was applied.
     */
    @Override
    public boolean setClockInfo(BaseEventSource source) {
        return false;
    }

    @Override
    public void sendMessage(ServiceEvent event) {
        // Empty
    }

    /**
     * isAvailable and isConnected both return false, matching isReady.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void tryConnect() {
        // Empty
    }

    @Override
        public void unregister() {
            // Empty
        }
    
}
