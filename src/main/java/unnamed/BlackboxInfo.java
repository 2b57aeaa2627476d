package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The blackbox's last reported state, kept from each ACK_PING for the developer screens.
 */
public class BlackboxInfo {
    private static final BlackboxInfo info = new BlackboxInfo();

    // state flags the app sends to the server with that ping applied
    public int serverState;
    // DriveRecord status bits
    public int blackboxState;
    public LatLng location;
    public int speed;
    // time of the last ping, and the phone time it was received
    public long lastSignalTime;
    public long currentTime;

    public static BlackboxInfo getInfo() {
        return info;
    }

    public void update(DriveRecord record, int serverState) {
        this.serverState = serverState;
        blackboxState = record.status;
        location = record.location;
        speed = record.speed;
        lastSignalTime = record.time;
        currentTime = System.currentTimeMillis();
    }
}
