package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

/**
 * Map panel of the received-trip screen when the screen comes back: centres on the vehicle.
 */
public class ReloadAction extends BaseMapWidget {

    protected final ReceivedTripFragment fragment;

    public ReloadAction(ReceivedTripFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onMapLoaded(@NonNull GoogleMap map) {
        super.onMapLoaded(map);
        new DirectionsRouteController(fragment.activity, false).routeFromCurrent();
    }
}
