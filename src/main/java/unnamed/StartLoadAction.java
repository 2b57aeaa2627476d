package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

/**
 * Map panel of the received-trip screen on its first load: draws the route of the trip.
 */
public class StartLoadAction extends BaseMapWidget {

    protected final ReceivedTripFragment fragment;
    private DirectionsRouteController routeController;

    public StartLoadAction(ReceivedTripFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onMapLoaded(@NonNull GoogleMap map) {
        super.onMapLoaded(map);
        if (routeController == null) {
            routeController = new DirectionsRouteController(fragment.activity, false);
        }
        routeController.routeTo(fragment.trip);
    }
}
