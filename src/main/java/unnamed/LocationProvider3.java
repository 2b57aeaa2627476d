package unnamed;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;

/**
 * Source of the phone's own location fixes, fed by the fused location API, GPS status and the
 * map's my-location layer.
 */
public interface LocationProvider3 extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GpsStatus.Listener, LocationListener, GoogleMap.OnMyLocationChangeListener {

    enum ConnectionState {
        CONNECTED,
        DISCONNECTED,
        SUSPENDED
    }

    void start(Context context);

    void startWithSettings(Context context, LocationConfig config);

    void stop(Context context);

    void setCurrentLocation(Location location);

    void setConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks);

    void setConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener);

    void setGpsStatusListener(GpsStatus.Listener listener);

    void setLocationChangedListener(LocationSource.OnLocationChangedListener listener);

    ConnectionState getConnectionState();
}
