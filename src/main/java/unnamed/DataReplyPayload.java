package unnamed;

/**
 * Payload of an EVENT_STATE_TRIP from the blackbox. The service echoes data back in its
 * confirmation; the app ignores a disabled event. state tells what happened to trip tripId.
 */
public class DataReplyPayload {
    public static final int STATE_FINISHED = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_METER_STOPPED = 3;

    @FieldIndex
    public int data;

    @FieldIndex(index = 1)
    public boolean enabled;

    @FieldIndex(index = 2)
    public String tripId;

    @FieldIndex(index = 3)
    public int state;

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public boolean isCancelled() {
        return state == STATE_CANCELLED;
    }

    public boolean isMeterStopped() {
        return state == STATE_METER_STOPPED;
    }
}
