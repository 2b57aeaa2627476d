/*
 * Fetches a route between two points on a background task, keeps the newest reply, draws it on the
 * map and forwards each reply to an optional listener on the UI thread. startRouteRequest clears
 * the stored route, shows progress and starts a task with a fresh requestId. onResult keeps the
 * reply only when its id matches, and notifyListener redraws and hides progress. routeInProgress
 * becomes true only once a matching route is stored; while it is true, routeTo and
 * routeFromCurrent just refit the camera to that route.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.base.map.MapCallbacks;
import com.peltafen.model.parcelable.Address;
import com.peltafen.base.map.RouteData;
import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class DirectionsRouteController implements RequestCallback {
    private static final int MAX_RETRIES = 5;

    private MainActivity activity;
    /**
     * The activity's map controller, used for markers, clearing the map and fitting the camera.
     */
    private VehicleMarkerController routeDrawer;
    /**
     * Counter bumped by both starts and cancels; only a reply tagged with its current value is
     * kept.
     */
    private int requestId;
    private RequestCallback listener;
    private Polyline routeLine;
    /**
     * False while a request runs or after a cancel; true once a matching reply has been stored.
     */
    public boolean routeInProgress = false;
    private RouteData currentRoute;
    /**
     * Request type handed back to the listener. It is -1 until requestRoute sets it, and
     * startRouteRequest on its own leaves it unchanged.
     */
    private int mode = -1;
    private boolean useSecondary = false;
    /**
     * When false, showing and hiding progress are skipped, so a detached controller never touches
     * the loading dialog.
     */
    private boolean attached;
    // the destination follows the route; cleared once the driver picks one
    public boolean autoDestination = true;

    public DirectionsRouteController(MainActivity activity, boolean useSecondary) {
        this(activity, null, useSecondary);
    }

    public DirectionsRouteController(MainActivity activity, RequestCallback listener, boolean useSecondary) {
        this.activity = activity;
        this.routeDrawer = activity.mapController;
        this.listener = listener;
        this.attached = true;
        this.useSecondary = useSecondary;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * The end of the current route as an address; empty while there is no route.
     */
    public Address getEndPoint() {
        Address endPoint = new Address();
        if (currentRoute != null) {
            endPoint.address = currentRoute.endLabel;
            endPoint.location = currentRoute.endPoint;
        }
        return endPoint;
    }

    /**
     * Drops the pending request: its reply no longer matches requestId, and the progress closes.
     */
    public void cancelRequest() {
        requestId++;
        routeInProgress = false;
        hideProgress();
    }

    /**
     * Runs on the UI thread because it draws on the map. The line is redrawn from currentRoute
     * rather than from the result, so a stale reply redraws whatever route is stored.
     */
    private <T> void notifyListener(int requestType, T result) {
        activity.runOnUiThread(() -> {
            if (currentRoute != null) {
                drawRoute(currentRoute.getPathPoints());
            }
            hideProgress();
            if (listener != null) {
                listener.onResult(requestType, result);
            }
        });
    }

    private void hideProgress() {
        if (attached) {
            LoadingDialogHelper.hideLoading(activity);
        }
    }

    private void showProgress() {
        if (attached) {
            LoadingDialogHelper.showLoading(activity);
        }
    }

    /**
     * Yêu cầu route từ vị trí hiện tại đến vị trí truyền vào
     */
    public void requestRoute(int requestType, EstimateRequestBuilder routeBuilder) {
        this.routeInProgress = false;
        // Stored before the request so the reply is reported under this type.
        this.mode = requestType;
        startRouteRequest(routeBuilder);
    }

    /**
     * Tính quãng đường từ A -> B
     */
    public void startRouteRequest(
        @NonNull EstimateRequestBuilder routeBuilder
    ) {
        this.routeInProgress = false;
        // Invalid endpoints return at once: no progress, no new id, and the previously stored
        // route is kept.
        if (CommonUtils2.isInvalidLatLng(routeBuilder.origin) || CommonUtils2.isInvalidLatLng(routeBuilder.destination)) {
            return;
        }
        // Cleared so getRoute and getEndPoint report nothing while the request is pending.
        this.currentRoute = null;
        showProgress();
        // Each request gets a new id. onResult ignores any reply whose id differs, so
        // only the newest request can set the route.
        requestId++;
        // useSecondary, fixed at construction, picks the task type; both tasks receive this
        // controller and the new id.
        if (useSecondary) {
            new EstimateTask(this).execute(requestId, routeBuilder);
        } else {
            new DirectionTask(this).execute(requestId, routeBuilder);
        }
    }

    public void drawRoute(List<LatLng> points) {
        // An empty list leaves the current line in place. Otherwise the old line is removed first,
        // so only one route line shows.
        if (!CommonUtils2.isEmptyList(points)) {
            clearRoute();
            routeLine = VehicleMarkerController.drawRoutePolyline(activity, points);
            MapCallbacks.fitBounds(activity, activity.getGoogleMap(), points, null, true);
        }
    }

    public RouteData getRoute() {
        return currentRoute;
    }

    public void focusCurrentLocation() {
        // Skipped while a route is stored, so the camera stays on that route.
        if (routeInProgress) {
            return;
        }
        if (activity.hasCurrentBook()) {
            activity.getCurrentBook().fitAllPoints(activity.mapController, AppContext.getInstance().currentLocation);
        }
    }

    public void clearRoute() {
        if (routeLine != null) {
            routeLine.remove();
        }
    }

    public void setMapRoute(RouteData route) {
        this.currentRoute = route;
    }

    public void routeTo(@NonNull Trip book) {
        // With a route already stored, this only refits the camera to it and starts no new
        // request.
        if (routeInProgress) {
            if (currentRoute != null) {
                routeDrawer.fitBounds(currentRoute.getPathPoints());
            }
            return;
        }
        routeDrawer.clearMap();
        VehicleMarkerController.showVehicleMarker(activity);
        routeDrawer.addEndMarker(book.toAddress.location);
        // Runs from the current location to the trip's destination, with the session's profile and
        // vehicle type ids; request type 1 is set below.
        EstimateRequestBuilder routeRequest = new EstimateRequestBuilder()
            .setFrom(AppContext.getInstance().currentLocation)
            .setTo(book.toAddress.location)
            .setCompanyId(activity.getSession().profile.id)
            .setVehicleTypeId(activity.getSession().vehicleType.id);
        EstimateRequestBuilder.RequestType requestType = EstimateRequestBuilder.RequestType.ONLY_DIRECTION;
        startRouteRequest(routeRequest.setRequestType(1));
    }

    public void routeFromCurrent() {
        if (routeInProgress) {
            if (currentRoute != null) {
                routeDrawer.fitBounds(currentRoute.getPathPoints());
            }
            return;
        }
        routeDrawer.clearMap();
        VehicleMarkerController.showVehicleMarker(activity);

        // Fits the camera to the current location alone; no route is requested.
        ArrayList<LatLng> routePoints = new ArrayList<>();
        routePoints.add(AppContext.getInstance().currentLocation);
        routeDrawer.fitBounds(routePoints);
    }

    @Override
    public <T> void onResult(int requestType, T result) {
        // A reply with an old id, or a null result, still reaches the listener under the stored
        // mode but leaves currentRoute and routeInProgress unchanged. For example, after two
        // starts requestId is 2, so a late reply tagged 1 is not stored.
        if (requestId != requestType || result == null) {
            notifyListener(mode, result);
        } else {
            this.routeInProgress = true;
            currentRoute = (RouteData) result;
            notifyListener(mode, result);
        }
    }
}
