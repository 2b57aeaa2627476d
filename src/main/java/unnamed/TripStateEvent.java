package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Payload of the box's trip-state event: the meter started a trip with guests, or finished it.
 */
public class TripStateEvent {
    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    @FieldIndex(index = 0)
    public int state;
    @FieldIndex(index = 1)
    public int customerCount;
    @FieldIndex(index = 2)
    public LatLng senderLocation;
    @FieldIndex(index = 3)
    public LatLng receiverLocation;

    public boolean isStarted() {
        return state == STATE_STARTED;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }
}
