/*
 * Map widget for the trip confirm screen. Each time the map finishes loading, it routes to the
 * fragment's trip through a directions route controller that is created only on the first load.
 * Request results are not acted on.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

class MapLayerController extends BaseMapWidget implements RequestCallback {

    private DirectionsRouteController routeController;
    private final TripConfirmFragment fragment;

    public MapLayerController(TripConfirmFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onMapLoaded(@NonNull GoogleMap googleMap) {
        super.onMapLoaded(googleMap);
        if (routeController == null) {
            routeController = new DirectionsRouteController(fragment.activity, this, false);
        }
        routeController.routeTo(fragment.trip);
    }

    @Override
    public <T> void onResult(int requestCode, T reqResult) {

    }
}
