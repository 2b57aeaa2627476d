package unnamed;

import android.location.Location;

import com.peltafen.base.net.NetBroadcastReceiver;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Process-wide state of this device: the last published position and where it came from, and the
 * vehicle marker on the map.
 */
public class AppContext {
    private static AppContext instance;

    /**
     * The last published position; null until the first fix.
     */
    public LatLng currentLocation;
    // the network type the wait screen last acted on; UNKNOW until its first network event
    public NetBroadcastReceiver.NetworkType lastNetworkType = NetBroadcastReceiver.NetworkType.UNKNOW;
    /**
     * LocationProvider ordinal of currentLocation.
     */
    public int locationSource;
    /**
     * Whether currentLocation counts toward the fare.
     */
    public boolean isMoneyLocation;
    public Marker marker;
    /**
     * Where the vehicle marker moves to: the last published position.
     */
    public LatLng position;
    private int moveCount;
    private float accuracy;
    /**
     * Bearing of the last position, in degrees.
     */
    public float heading;
    private double altitude;
    private long lastLocationTime;

    private AppContext() {
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Publishes location as the current position.
     */
    public synchronized void updateLocation(Location location, int source, boolean moneyLocation) {
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        position = currentLocation;
        accuracy = location.getAccuracy();
        heading = location.getBearing();
        altitude = location.getAltitude();
        lastLocationTime = location.getTime();
        locationSource = source;
        isMoneyLocation = moneyLocation;
    }

    /**
     * True before the first fix and while GPS is reported lost, which publishes accuracy -1.
     */
    public boolean isLocationLost() {
        return currentLocation == null || accuracy < 0;
    }

    public int getGpsAccuracy() {
        return (int) accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getLastLocationTime() {
        return lastLocationTime;
    }

    /**
     * Meters from the current position to latLng.
     */
    public double getDistance(LatLng latLng) {
        return SphericalGeometry.distanceMeters(currentLocation, latLng);
    }

    /**
     * Counts one vehicle move; true on every count-th move, when the count starts again.
     */
    public boolean reachedMoveCount(int count) {
        if (++moveCount < count) {
            return false;
        }
        moveCount = 0;
        return true;
    }

    /**
     * Removes the vehicle marker from the map.
     */
    public void clear() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
