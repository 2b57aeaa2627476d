package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The running trip's figures from the last ACK_UPDATE_STATE, sent back in far-vehicle alerts.
 */
public class RunningTrip {
    private static RunningTrip instance;

    public LatLng destination;
    public int speed;
    public int distance;
    /**
     * Milliseconds.
     */
    public long duration;
    /**
     * Server time of the ack, in milliseconds.
     */
    public long awardTime;
    public int state;

    public static synchronized RunningTrip getInstance() {
        if (instance == null) {
            instance = new RunningTrip();
        }
        return instance;
    }
}
