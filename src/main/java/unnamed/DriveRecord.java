package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Payload of the blackbox's ping ack: the box's trip, its status bits, the pulse count, the
 * meter's readings and the position. time is set from the message and fare from boxFare; in
 * pulse mode distance and waitTime are worked out from the pulses.
 */
public class DriveRecord {
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_VALID = 1 << 1;
    public static final int STATUS_CLOCK_ON = 1 << 2;
    public static final int STATUS_HAS_TRIP = 1 << 3;
    public static final int STATUS_TRACKING = 1 << 4;
    public static final int STATUS_MOVING = 1 << 5;
    public static final int STATUS_TRIP_ENDED = 1 << 6;

    /**
     * The box's own trip id.
     */
    @FieldIndex(index = 0)
    public int bookId;
    @FieldIndex(index = 1)
    public int status;
    /**
     * Pulses counted by the box.
     */
    @FieldIndex(index = 2)
    public int sign;
    @FieldIndex(index = 3)
    public int boxFare;
    /**
     * Metres.
     */
    @FieldIndex(index = 4)
    public int distance;
    /**
     * Seconds.
     */
    @FieldIndex(index = 5)
    public int waitTime;
    @FieldIndex(index = 6)
    public LatLng location;
    /**
     * km/h, read as an unsigned byte.
     */
    @FieldIndex(index = 7)
    public byte speed;
    @FieldIndex(index = 8)
    public long startTime;
    @FieldIndex(index = 9)
    public int rangeValue;
    /**
     * The dispatch trip the box runs, passed on to the server in the vehicle status.
     */
    @FieldIndex(index = 10)
    public int vehicleId;
    @FieldIndex(index = 11)
    public short tripStatus;
    @FieldIndex(index = 12)
    public byte tripType;
    @FieldIndex(index = 13)
    public int tripId;
    /**
     * Metres the box counted on the way back.
     */
    @FieldIndex(index = 14)
    public int backWayMeters;
    public int fare;
    /**
     * Milliseconds.
     */
    public long time;

    private boolean hasStatus(int flag) {
        return BitOps.hasFlag(status, flag);
    }

    public boolean isConnected() {
        return hasStatus(STATUS_CONNECTED);
    }

    public boolean isValid() {
        return hasStatus(STATUS_VALID);
    }

    public boolean isClockOn() {
        return hasStatus(STATUS_CLOCK_ON);
    }

    public boolean hasTrip() {
        return hasStatus(STATUS_HAS_TRIP);
    }

    public boolean isTracking() {
        return hasStatus(STATUS_TRACKING);
    }

    public boolean isMoving() {
        return hasStatus(STATUS_MOVING);
    }

    public boolean isTripEnded() {
        return hasStatus(STATUS_TRIP_ENDED);
    }
}
