package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The blackbox as the dispatch server last reported it in ACK_UPDATE_STATE: its position, speed
 * and sample time, with the server time of that report. Times are in milliseconds.
 */
public class ServerBlackBox {
    private static ServerBlackBox instance;

    /**
     * Server time of the last report; 0 before the first.
     */
    public long serverTime;
    /**
     * The blackbox position the server holds; null before the first report.
     */
    public LatLng serverGps;
    /**
     * Time of the blackbox sample; 0 when the server has none.
     */
    public long bbTime;
    public float bbSpeed;

    public static synchronized ServerBlackBox getInstance() {
        if (instance == null) {
            instance = new ServerBlackBox();
        }
        return instance;
    }

    /**
     * Takes the blackbox figures of ack, received at serverTime.
     */
    public synchronized void update(UpdateStateAck ack, long serverTime) {
        this.serverTime = serverTime;
        this.serverGps = ack.location;
        this.bbTime = ack.time * 1000L;
        this.bbSpeed = ack.speed;
    }
}
