/*
 * Runs the passenger trip map: it places the start and end markers, decides which route or
 * estimate request to send through a DirectionsRouteController created on first use, and passes
 * results on to the host fragment. A setting chooses between an overlay that draws the trip path
 * as polylines and one that does nothing; map readiness, refreshes, position updates and view
 * clicks are passed on to it. A map click makes the clicked point the destination, clears the
 * estimate and redraws the markers, which leads to a new route request. The trip's addresses and
 * estimate, and the rate table's path points, are the state these steps share.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

public class RouteMapController implements GoogleMap.OnMapClickListener, RequestCallback {
    /**
     * These codes are passed as the first argument of requestRoute.
     */
    public static final int STATE_SEARCH = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ROUTE = 3;
    public static final int STATE_DIRECTION = 4;
    protected PassengerFragment host;
    private Trip tripViewModel;
    protected MainActivity activity;
    /**
     * The polyline overlay reads this rate table's encoded polyline and appends the vehicle's
     * positions to its path points.
     */
    private Trip.RateTable routeData;
    private NoOpMapOverlay overlay;
    private DirectionsRouteController routeRequester;
    protected Marker fromMarker, toMarker;
    private final MapState mapState = new MapState();

    public RouteMapController(PassengerFragment hostFragment) {
        host = hostFragment;
        activity = hostFragment.getMainActivity();
        tripViewModel = hostFragment.getTrip();
        routeData = tripViewModel.getRateTable();
        // The rate table is read before this point because the TripPolylineOverlay constructor
        // uses it.
        if(activity.isSettingEnabled(R.bool.ENABLE_DRAW_TRIP_ON_MAP))
            overlay = new TripPolylineOverlay();
        else
            overlay = new NoOpMapOverlay();
    }

    private void requestDirectionOnly() {
        LoadingDialogHelper.showLoading(activity);
        EstimateRequestBuilder request = buildRouteRequest();
        EstimateRequestBuilder.RequestType type = EstimateRequestBuilder.RequestType.ONLY_DIRECTION;
        // Type 1 replaces the type 0 that buildRouteRequest sets.
        request.setRequestType(1);
        getRouteRequester().requestRoute(STATE_DIRECTION, request);
    }

    public void notifyPositionChanged(LatLng vehiclePosition) {
        overlay.onPositionChanged(vehiclePosition);
    }

    public void requestRoute() {
        // A trip that already has an estimate with a trip code is routed directly and no new
        // request is built.
        if(tripViewModel.getEstimate() != null && !TextUtils.isEmpty(tripViewModel.getEstimate().tripCode)) {
            getRouteRequester().routeTo(tripViewModel);
        }
        else if(!CommonUtils2.isInvalidLatLng(tripViewModel.fromAddress.location)) {
            if (tripViewModel.toAddress != null && !CommonUtils2.isInvalidLatLng(tripViewModel.toAddress.location)) {
                // Inside this branch both endpoints have valid locations, which buildRouteRequest
                // needs.
                if (host.clockController.isRunning()) {
                    // While the clock runs, a priced estimate only needs a direction request;
                    // otherwise the estimate is cleared and a full request is sent.
                    if(tripViewModel.getEstimate() != null && tripViewModel.getEstimate().hasPrice())
                        requestDirectionOnly();
                    else
                        requestWithoutDirection();
                } else {
                    LoadingDialogHelper.showLoading(activity, R.string.address_loadding);
                    getRouteRequester().requestRoute(STATE_LOADING, buildRouteRequest());
                }
            } else if (tripViewModel.toAddress != null && !tripViewModel.toAddress.isAddressEmpty()) {
                ToastUtil.showToastNoBackground(activity, R.string.search_to_address_invalid);
            }
        }
        else if(!tripViewModel.fromAddress.isAddressEmpty()) {
            ToastUtil.showToastNoBackground(activity, R.string.search_from_address_invalid);
        }
    }

    protected void updateFromMarker() {
        // The old marker is removed first so the map shows only one start marker.
        if(fromMarker != null) {
            fromMarker.remove();
            fromMarker = null;
        }
        fromMarker = activity.markerManager.addStartMarker(tripViewModel.fromAddress.location);
    }

    protected void updateDestination(LatLng destination) {
        setDestinationMarker(destination, true);
    }

    public void setDestinationMarker(LatLng destination, boolean requestRoute) {
        if(toMarker != null) {
            toMarker.remove();
            toMarker = null;
        }
        // With an invalid destination the old marker is removed and none is added.
        if(!CommonUtils2.isInvalidLatLng(destination))
            toMarker = activity.markerManager.addEndMarker(destination);
        if(requestRoute)
            requestRoute();
    }

    public void requestWithoutDirection() {
        tripViewModel.setEstimate(null);
        LoadingDialogHelper.showLoading(activity);
        EstimateRequestBuilder r = buildRouteRequest();
        getRouteRequester().requestRoute(STATE_ROUTE, r);
    }

    /**
     * The builder's own request type is used as the request code, unlike the other callers, which
     * pass a STATE_ constant.
     */
    public void dispatchRequest(EstimateRequestBuilder builder) {
        getRouteRequester().requestRoute(builder.requestType, builder);
    }

    /**
     * Uses the start and destination locations, the configured vehicle type id and the profile id
     * as company; toAddress must not be null.
     */
    public EstimateRequestBuilder buildRouteRequest() {
        EstimateRequestBuilder request = new EstimateRequestBuilder();
        EstimateRequestBuilder configured = request.setFrom(tripViewModel.fromAddress.location).setTo(tripViewModel.toAddress.location).
            setVehicleTypeId(activity.getUserConfig().vehicleType.id).setCompanyId(activity.getUserConfig().profile.id);
        EstimateRequestBuilder.RequestType type = EstimateRequestBuilder.RequestType.BOTH_ESTIMATE_DIRECTION;
        configured.setRequestType(0);
        return request;
    }

    public MapState getMapState() {
        return mapState;
    }

    /**
     * Puts the vehicle at the current location on the map; the map state is then ready.
     */
    public void showLocation() {
        activity.mapController.moveVehicleToCurrent();
        mapState.ready = true;
    }

    public DirectionsRouteController getRouteRequester() {
        if(routeRequester == null) {
            // Built from the host's directions options and marked as not attached.
            routeRequester = new DirectionsRouteController(activity, this, host.getDirectionsOptions());
            routeRequester.setAttached(false);
        }
        return routeRequester;
    }

    public void onOverlayViewClick(@NonNull View view) {
        overlay.onViewClick(view);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result clears the in-progress flag, whatever its codes.
        getRouteRequester().routeInProgress = false;
    }

    public void onMapReady(GoogleMap googleMap) {
        // Clearing the map removes every marker and polyline, so the overlay is told to forget its
        // lines before the vehicle, the start marker and the destination marker (which also
        // requests a route) are added again; the host is then notified and the overlay redraws at
        // the current location.
        googleMap.clear();
        overlay.onMapCleared();
        VehicleMarkerController.showVehicleMarker(activity);
        updateFromMarker();
        updateDestination(tripViewModel.toAddress.location);
        host.onMapPrepared();
        overlay.onMapRefresh(googleMap, AppContext.getInstance().currentLocation);
    }

    @Override
    public void onMapClick(final LatLng clickPoint) {
        // Without a network the trip stays unchanged.
        if(!activity.isNetworkAvailable()) {
            ToastUtil.showToastNoBackground(activity, R.string.no_network);
            return;
        }
        // The pending request is cancelled; the clicked point then becomes the destination with
        // empty address text and no estimate.
        getRouteRequester().cancelRequest();
        tripViewModel.toAddress.address = "";
        tripViewModel.toAddress.location = clickPoint;
        tripViewModel.setEstimate(null);
        startRouteMode(STATE_SEARCH);
    }

    public void refreshOverlayAt(LatLng center) {
        overlay.onMapRefresh(activity.getMap(), center);
    }

    @Override
    public <T> void onResult(int code, T result) {
        host.handleActionResult(code, result);
    }

    public void startRouteMode(int mode) {
        // updateDestination also calls requestRoute, so entering route mode requests a route for
        // the new destination.
        updateDestination(tripViewModel.toAddress.location);
        tripViewModel.showOnMap(activity.markerManager, AppContext.getInstance().currentLocation);
    }

    /**
     * Whether the vehicle was shown on the map since the last reset.
     */
    public static class MapState {
        /**
         * Set by showLocation and cleared only by reset.
         */
        public boolean ready;

        public void reset() {
            ready = false;
        }
    }

    /**
     * Used when drawing the trip is disabled; every callback does nothing.
     */
    private class NoOpMapOverlay {

        public void onPositionChanged(LatLng position) { }

        public void onMapRefresh(GoogleMap googleMap, LatLng position) { }

        public void onViewClick(@NonNull View view) { }

        public void onMapCleared() { }
    }

    /**
     * Draws two lines: one decoded once from the rate table's encoded polyline, and a live line
     * from the path points that is refreshed on each map refresh.
     */
    private class TripPolylineOverlay extends NoOpMapOverlay {
        private boolean tripDrawn = false;
        private Polyline polyline;

        private TripPolylineOverlay() {
            super();
            // With no encoded route and no path points, the path is seeded with the start
            // location; the current location is then always added, so an empty route starts as
            // [start, current].
            if(TextUtils.isEmpty(routeData.encodedPolyline) && CommonUtils2.isEmptyList(routeData.getPathPoints())) {
                onPositionChanged(tripViewModel.fromAddress.location);
            }
            onPositionChanged(AppContext.getInstance().currentLocation);
        }

        private boolean drawPolylines(GoogleMap map) {
            // A null map returns false, so onMapRefresh does not update the live line.
            if(map == null) return false;
            // tripDrawn keeps the encoded route from being added on every refresh; no reference to
            // that line is kept, so only clearing the map removes it.
            if(!TextUtils.isEmpty(routeData.encodedPolyline) && !tripDrawn) {
                PolylineOptions options = createPolylineOptions();
                options.addAll(PolyUtil.decode(routeData.encodedPolyline));
                map.addPolyline(options);
                tripDrawn = true;
            }

            if(polyline == null) {
                PolylineOptions options = createPolylineOptions();
                if(routeData.getPathPoints() != null)
                    options.addAll(routeData.getPathPoints());
                polyline = map.addPolyline(options);
            }

            return true;
        }

        private PolylineOptions createPolylineOptions() {
            PolylineOptions options = new PolylineOptions();
            options.width(activity.getDimensionPixel(R.dimen.map_directions_width));
            options.color(ContextCompat.getColor(activity, R.color.tracking_polyline));
            options.zIndex(1021f);
            return options;
        }

        @Override
        public void onPositionChanged(LatLng position) {
            routeData.addPathPoint(position);
        }

        @Override
        public void onMapRefresh(GoogleMap googleMap, LatLng position) {
            // After a successful draw the live line exists and gets the full current path.
            if(drawPolylines(googleMap))
                polyline.setPoints(routeData.getPathPoints());
            // Once the rate table reports it is cleared, the reference is dropped so the next
            // refresh adds a new live line.
            if(routeData.isCleared() && polyline != null)
                polyline = null;
        }

        @Override
        public void onViewClick(@NonNull View view) {
            // Resetting tripDrawn lets the next refresh add the encoded route again, and the live
            // line is removed and rebuilt there too.
            tripDrawn = false;
            if(polyline != null) {
                polyline.remove();
                polyline = null;
            }
        }

        public void removePolyline() {
            if(polyline != null)
                polyline.remove();
        }

        @Override
        public void onMapCleared() {
            // The map no longer holds any polyline, so both are drawn again on the next refresh.
            tripDrawn = false;
            polyline = null;
        }
    }
}
