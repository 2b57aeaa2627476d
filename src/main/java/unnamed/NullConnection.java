package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * A Connection that is never ready: isReady and canSend return false, and send, connect and reset
 * do nothing.
 */
public class NullConnection implements Connection {

    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public BlackboxState getPowerState() {
        // Reports the hardware as off, which matches isReady returning false.
        return BlackboxState.HW_TURN_OFF;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canSend(BaseEventSource source) {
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
    public void setRetryCount(int count) {
        // Empty
    }

    @Override
    public boolean isQueued(BaseEventSource source) {
        return false;
    }

    @Override
    public void onEvent(ServiceEvent event) {
        // Empty
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isReconnecting() {
        return false;
    }

    @Override
    public void reset() {
        // Empty
    }

    @Override
        public void release() {
            // Empty
        }
    
}
