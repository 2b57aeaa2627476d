package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * ACK_UPDATE_STATE: the server's answer to each status update, which keeps the session alive.
 * It carries the driver's state and mode as the server sees them, the bit flags (8: far from the
 * guest on the server's side, 16: in range), the position the server holds, the running trip's
 * figures and the driver's statistics.
 */
public class UpdateStateAck {
    @FieldIndex(index = 0)
    public int state;
    @FieldIndex(index = 1)
    public int mode;
    @FieldIndex(index = 2)
    public int flags;
    @FieldIndex(index = 3)
    public boolean accepted;
    @FieldIndex(index = 4)
    public String bookId;
    @FieldIndex(index = 5)
    public int locationStatus;
    @FieldIndex(index = 6)
    public double latitude;
    @FieldIndex(index = 7)
    public double longitude;
    @FieldIndex(index = 8)
    public int speed;
    @FieldIndex(index = 9)
    public LatLng destination;
    @FieldIndex(index = 10)
    public int distance;
    /**
     * Seconds.
     */
    @FieldIndex(index = 11)
    public int duration;
    @FieldIndex(index = 12)
    public int rank;
    @FieldIndex(index = 13)
    public int completeTrips;
    @FieldIndex(index = 14)
    public int cancelTrips;
    @FieldIndex(index = 15)
    public int onlineTime;
    @FieldIndex(index = 16)
    public float rateMark;
    @FieldIndex(index = 17)
    public float ratePoint;
    @FieldIndex(index = 18)
    public byte guestState;
    @FieldIndex(index = 19)
    public byte waitAlertType;
    @FieldIndex(index = 20)
    public int controlState;
    @FieldIndex(index = 21)
    public int subState;
    /**
     * Server time in seconds.
     */
    @FieldIndex(index = 22)
    public long time;
    @FieldIndex(index = 23)
    public LatLng location;

    public boolean isAccepted() {
        return accepted;
    }
}
