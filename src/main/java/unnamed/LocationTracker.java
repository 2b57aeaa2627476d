/*
 * Tracks the device position by passing fused updates from Google Play services and platform GPS
 * fixes to onLocationChanged, which restamps each fix and keeps it only if
 * isBetterLocationWithListener accepts it over the current one. startWithSettings copies the
 * config into a static LocationConfig, builds the request, client and location manager, connects
 * and registers for GPS status; onConnected then requests fused updates and may replay the last
 * known fix. stop removes these registrations and clears the current fix, so updates resume only
 * after another start. Consecutive identical status events are dropped before they reach the
 * status listener.
 */
package unnamed;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

public class LocationTracker implements LocationProvider3 {
    /**
     * Converts milliseconds to seconds and metres to kilometres: 50 m over 5000 ms gives 50 * 1000
     * / 5000 = 10 m/s in the filter, and getSpeedKmh turns 10 m/s into 36 km/h.
     */
    public static final float SPEED_UNIT_FACTOR = 1000.0f;
    /**
     * startWithSettings registers for updates only when there is no current fix or the fix is at
     * least this many milliseconds old by getCurrentTimeMs.
     */
    private static final int LOCATION_MAX_AGE_MS = 20000;
    private static LocationTracker instance;
    /**
     * Static, so one config is shared by every instance and by the static filter. Each
     * startWithSettings call overwrites it through copyFrom, even when no registration follows.
     */
    private static final LocationConfig settings = new LocationConfig();
    private GoogleApiClient apiClient;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private LocationUpdateListener rejectListener;
    private Location currentLocation;
    private GpsStatus.Listener gpsStatusListener;
    // Android 12 refuses GpsStatus listeners to apps targeting it; from Android 7 GnssStatus brings the same events.
    private GnssStatus.Callback gnssStatusCallback;
    private LocationRequest locationRequest;
    private LocationManager locationManager;
    private final android.location.LocationListener platformListener = this::onLocationChanged;
    private LocationProvider3.ConnectionState connectionState = LocationProvider3.ConnectionState.DISCONNECTED;
    private int lastGpsStatus = -1;
    private boolean locationStarted = false;
    private FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
    /**
     * Wall-clock and elapsed-realtime baselines are taken together at construction. In elapsed
     * mode getCurrentTimeMs adds the elapsed time since then to that wall time, so later
     * wall-clock changes do not shift fix times.
     */
    private long baseTimeMs = System.currentTimeMillis();
    private long baseElapsedMs = SystemClock.elapsedRealtime();

    private long getCurrentTimeMs() {
        if (settings.isElapsedRealtime) {
            return (SystemClock.elapsedRealtime() - baseElapsedMs) + baseTimeMs;
        }
        return System.currentTimeMillis();
    }

    public static boolean isBetterLocation(Location location, Location prevLocation) {
        return isBetterLocationWithListener(location, prevLocation, null);
    }

    // Decides whether the new fix should replace the previous one; rejected fixes are reported to the listener.
    public static boolean isBetterLocationWithListener(Location location, Location prevLocation, LocationUpdateListener listener) {
        // A fix with a latitude or longitude of exactly 0.0 is refused without being reported to
        // the listener.
        if (location == null || location.getLatitude() == 0.0d || location.getLongitude() == 0.0d) {
            return false;
        }
        if (prevLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - prevLocation.getTime();
        // A fix older than the previous one is still taken when it is older by more than
        // maxTimeForGetLocation. Otherwise it is refused and reported as TIME with the negative
        // delta.
        if (timeDelta < 0) {
            if (Math.abs(timeDelta) > settings.maxTimeForGetLocation) {
                LogHelper.logDebug("isBetterLocation: Sau 30s n\u1ebfu kh\u00f4ng c\u00f3 v\u1ecb tr\u00ed n\u00e0o t\u1ed1t h\u01a1n th\u00ec s\u1ebd l\u1ea5y v\u1ecb tr\u00ed \u0111\u1ec1 c\u1eed");
                return true;
            }
            if (listener != null) {
                listener.onLocationUpdate(LocationRejectReason.TIME, location, prevLocation, timeDelta, 0.0f, 0.0f);
            }
            return false;
        } else if (timeDelta > settings.maxTimeForGetLocation) {
            return true;
        } else {
            // A maxAccuracy of zero or less turns the accuracy check off.
            if (location.getAccuracy() > settings.maxAccuracy && settings.maxAccuracy > 0) {
                if (listener != null) {
                    listener.onLocationUpdate(LocationRejectReason.ACCURACY, location, prevLocation, timeDelta, 0.0f, 0.0f);
                }
                return false;
            }
            float distance = location.distanceTo(prevLocation);
            // Returning here also keeps a zero distance over a zero time from computing 0/0. A
            // nonzero distance with a timeDelta of 0 divides to infinity and is refused as
            // VELOCITY.
            if (distance == 0.0f) {
                return true;
            }
            // Gives metres per second from metres and milliseconds: 100 m over 4000 ms gives 100 *
            // 1000 / 4000 = 25, which is compared directly with maxAllowVelocity.
            float velocity = (distance * SPEED_UNIT_FACTOR) / ((float) timeDelta);
            if (velocity < settings.maxAllowVelocity) {
                return true;
            }
            if (listener != null) {
                listener.onLocationUpdate(LocationRejectReason.VELOCITY, location, prevLocation, timeDelta, velocity, distance);
            }
            return false;
        }
    }

    protected synchronized void buildApiClient(Context context) {
        if (apiClient == null) {
            // Registers this tracker for connection callbacks; the client is built once and reused
            // until stop sets it to null.
            apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
    }

    @Override
    public synchronized void start(Context context) {
        startWithSettings(context, AppSettings.getLocationConfig());
    }

    protected synchronized void ensureLocationManager(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService("location");
        }
    }

    @Override
    public synchronized void startWithSettings(Context context, LocationConfig config) {
        settings.copyFrom(config);
        // With a fix younger than LOCATION_MAX_AGE_MS nothing is registered, and locationStarted
        // is left as it was.
        if (currentLocation == null || getCurrentTimeMs() - currentLocation.getTime() >= LOCATION_MAX_AGE_MS) {
            // The request must exist before connect, because onConnected passes it to
            // requestLocationUpdates. It is created only once, so a later updateTimer does not
            // change its intervals.
            createLocationRequest(context, settings.updateTimer);
            buildApiClient(context);
            ensureLocationManager(context);
            apiClient.connect();
            // The platform's GPS fixes go through the same filters, where Play services has no runtime.
            try {
                // A minimum distance of 0 reports fixes at the update interval regardless of
                // movement. A SecurityException, raised without location permission, is logged,
                // and the rest of the setup still runs.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, settings.updateTimer, 0, platformListener);
            } catch (SecurityException e) {
                LogHelper.logValue(e);
            }
            // Each GNSS callback is mapped onto the matching GpsStatus event constant, so
            // onGpsStatusChanged handles both paths alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.registerGnssStatusCallback(gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
                    }

                    @Override
                    public void onStopped() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                    }
                });
            } else {
                locationManager.addGpsStatusListener(this);
            }
            locationStarted = true;
        }
    }

    @Override
    public void setCurrentLocation(Location loc) {
        currentLocation = loc;
    }

    @Override
    public void setConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
        connectionCallbacks = callbacks;
    }

    @Override
    public synchronized void stop(Context context) {
        if (locationStarted) {
            LogHelper.logDebug("stopLocationUpdates ...................");
            if (apiClient != null) {
                apiClient.disconnect();
                apiClient = null;
            }
            if (locationManager != null) {
                locationManager.removeUpdates(platformListener);
                if (gnssStatusCallback != null) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                } else {
                    locationManager.removeGpsStatusListener(this);
                }
                locationManager = null;
            }
            // Clearing the fix makes the age check in the next startWithSettings pass, so that
            // call registers again.
            currentLocation = null;
            locationStarted = false;
        }
    }

    @Override
    public void setGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListener = listener;
    }

    @Override
    public void setLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
    }

    @Override
    public void setConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        connectionFailedListener = listener;
    }

    @Override
    public LocationProvider3.ConnectionState getConnectionState() {
        return connectionState;
    }

    protected synchronized void createLocationRequest(Context context, int interval) {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(100);
            locationRequest.setInterval((long) interval);
            locationRequest.setFastestInterval((long) interval);
        }
    }

    public LatLng getCurrentLatLng() {
        if (currentLocation == null) {
            return null;
        }
        return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public LocationUpdateListener getRejectListener() {
        return rejectListener;
    }

    @Override
    public void onConnected(Bundle bundle) {
        connectionState = LocationProvider3.ConnectionState.CONNECTED;
        // The last known fix is read before updates are requested, and it is replayed only after
        // the connection callback has been forwarded.
        Location lastLocation = fusedLocationApi.getLastLocation(apiClient);
        fusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(bundle);
        }
        // Math.abs lets a last fix stamped slightly ahead of the tracker clock qualify too, as
        // long as it is within maxTimeForGetLocation; onLocationChanged then restamps it with the
        // current time.
        if (lastLocation != null && Math.abs(getCurrentTimeMs() - lastLocation.getTime()) < settings.maxTimeForGetLocation) {
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connectionState = LocationProvider3.ConnectionState.DISCONNECTED;
        if (connectionFailedListener != null) {
            connectionFailedListener.onConnectionFailed(result);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connectionState = LocationProvider3.ConnectionState.SUSPENDED;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onGpsStatusChanged(int i) {
        // Only changes are forwarded: STARTED, SATELLITE_STATUS, SATELLITE_STATUS, FIRST_FIX
        // reaches the listener as three events.
        if (lastGpsStatus != i) {
            lastGpsStatus = i;
            if (gpsStatusListener != null) {
                gpsStatusListener.onGpsStatusChanged(i);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the provider's own timestamp on the passed object, so the filter compares
        // arrival times on the tracker clock rather than fix times.
        location.setTime(getCurrentTimeMs());
        if (isBetterLocationWithListener(location, currentLocation, rejectListener)) {
            currentLocation = location;
        }
        // The listener hears about every incoming fix, accepted or not, and always receives the
        // current accepted fix, which is null while no fix has been accepted.
        if (locationChangedListener != null) {
            locationChangedListener.onLocationChanged(currentLocation);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        onLocationChanged(location);
    }

    public FusedLocationProviderApi getFusedLocationApi() {
        return fusedLocationApi;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public int getSpeedKmh() {
        if (currentLocation == null) {
            return 0;
        }
        // The int cast truncates, so 4.9 m/s gives 17.64 and reports 17.
        return (int) ((currentLocation.getSpeed() * 3600.0f) / SPEED_UNIT_FACTOR);
    }

    /**
     * Clears the status listener and forgets the last status, so the next status event is
     * forwarded even if it repeats the previous one.
     */
    public void reset() {
        gpsStatusListener = null;
        lastGpsStatus = -1;
    }

    public void setRejectListener(LocationUpdateListener listener) {
        rejectListener = listener;
    }
}
