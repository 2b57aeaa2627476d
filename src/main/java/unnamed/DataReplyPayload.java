package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Payload of an EVENT_STATE_TRIP from the blackbox. The service echoes data back in its
 * confirmation; the app ignores a disabled event. state tells what happened to trip tripId: the
 * meter started it with customerCount guests (picked up between the two points), finished,
 * cancelled or stopped it.
 */
public class DataReplyPayload {
    public static final int STATE_FINISHED = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_METER_STOPPED = 3;
    public static final int STATE_STARTED = 4;

    @FieldIndex
    public int data;

    @FieldIndex(index = 1)
    public boolean enabled;

    @FieldIndex(index = 2)
    public String tripId;

    @FieldIndex(index = 3)
    public int state;

    @FieldIndex(index = 4)
    public int customerCount;

    @FieldIndex(index = 5)
    public LatLng senderLocation;

    @FieldIndex(index = 6)
    public LatLng receiverLocation;

    public boolean isStarted() {
        return state == STATE_STARTED;
    }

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
