/*
 * Draws the vehicle marker, start and end markers and the route polyline on a Google map, and
 * keeps the camera following the vehicle. Static helpers work on the AppContext singleton, which
 * holds the vehicle marker, currentLocation and the target position; instance methods use the map,
 * fragment and activity inherited from MapCallbacks. updateVehicle picks an instant or animated
 * move: both create the marker when it is missing, otherwise rotate and slide it with one reused
 * ObjectAnimator. When a slide ends, updateCamera may recentre the camera and reports the position
 * to the current fragment. Rotation flags and the recentre count come from resources in the
 * constructor.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.MapMarkerInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

public class VehicleMarkerController extends MapCallbacks {

    public static final int POLYLINE_Z_INDEX = 1020;
    public static final int MARKER_Z_INDEX = 1021;

    public static final int MARKER_TYPE_START = 1;
    public static final int MARKER_TYPE_END = 2;
    public static final int MARKER_TYPE_VEHICLE = 3;
    /**
     * Static flags are overwritten by each construction, so every instance shares the values read
     * last.
     */
    private static boolean rotateVehicleMarker;
    private static boolean rotateMapByVehicle;
    private static boolean rotateMapWithVehicle;
    /**
     * Passed to AppContext.reachedMoveCount in updateCamera to decide when the bounds check runs.
     */
    private final int moveCenterCameraCount;
    /**
     * Created on the first animateVehicleMarker call and reused for every later slide.
     */
    private ObjectAnimator positionAnimator;
    /**
     * Registered afresh before each slide, so the camera check runs once at the end of every
     * position animation.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            updateCamera(AppContext.getInstance());
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    public VehicleMarkerController(BaseActivity activity, SupportMapFragment mapFragment) {
        super(activity, mapFragment);
        VehicleMarkerController.rotateVehicleMarker = baseActivity.getResources().getBoolean(R.bool.ENABLE_ROTATION_VEHICLE_MARKER);
        VehicleMarkerController.rotateMapByVehicle = baseActivity.getResources().getBoolean(R.bool.ENABLE_ROTATION_MAP_BY_VEHICLE);
        // True only when both flags are set; moveVehicleInstant rotates only in that case, while
        // moveVehicleAnimated always calls rotateMapToVehicle, which checks each flag separately.
        VehicleMarkerController.rotateMapWithVehicle = rotateMapByVehicle && rotateVehicleMarker;
        moveCenterCameraCount = baseActivity.getResources().getInteger(R.integer.COUNT_MOVE_CAR_TO_MOVE_CENTER_CAMERA_IN_BOUND);
    }

    public static MapMarkerInfo createVehicleInfo(LatLng latLng) {
        MapMarkerInfo markerInfo = new MapMarkerInfo();
        markerInfo.markerId = MARKER_TYPE_VEHICLE;
        markerInfo.markerType = 0;
        markerInfo.position = latLng;
        return markerInfo;
    }

    public static Polyline drawRoutePolyline(BaseActivity activity, List<LatLng> points) {
        // Returns null for an empty or null point list or when the map is not ready, so callers
        // must handle a missing polyline.
        if (CommonUtils2.isEmptyList(points) || activity.getGoogleMap() == null) {
            return null;
        }

        Polyline line;
        PolylineOptions options = new PolylineOptions();
        options.addAll(points);
        options.width(activity.getDimensionPixel(R.dimen.map_directions_from_server_width));
        options.color(ContextCompat.getColor(activity, R.color.draw_polyline));
        options.zIndex(POLYLINE_Z_INDEX);
        line = activity.getGoogleMap().addPolyline(options);

        return line;
    }

    public static void showVehicleMarker(BaseActivity activity) {
        // The singleton is cleared first; if the location is lost or the map is missing, the
        // marker stays null and the next move call tries to create it again.
        resetVehicle();
        if (AppContext.getInstance().isLocationLost()) {
            return;
        }
        if (activity.getGoogleMap() == null) return;

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(activity.getAppFlavor().getMarkerIcon()));
        // Anchor (0.5, 0.4) puts the location at the icon's horizontal centre, 40% down from its
        // top; a flat marker lies on the map and turns with the camera.
        options.anchor(0.5f, 0.4f);
        options.position(AppContext.getInstance().currentLocation);
        options.flat(true);
        Marker m = activity.getGoogleMap().addMarker(options);
        AppContext.getInstance().marker = m;
    }

    public static void refreshVehicleMarker(BaseActivity activity) {
        showVehicleMarker(activity);
        moveCamera(activity.getGoogleMap(), AppContext.getInstance().currentLocation);
    }

    public static MapMarkerInfo createStartInfo(LatLng latLng) {
        MapMarkerInfo markerInfo = new MapMarkerInfo();
        markerInfo.markerId = MARKER_TYPE_START;
        markerInfo.markerType = 1;
        markerInfo.position = latLng;
        return markerInfo;
    }

    public static MapMarkerInfo createEndInfo(LatLng latLng) {
        MapMarkerInfo markerInfo = new MapMarkerInfo();
        markerInfo.markerId = MARKER_TYPE_END;
        markerInfo.markerType = 0;
        markerInfo.position = latLng;
        return markerInfo;
    }

    public static void resetVehicle() {
        AppContext.getInstance().clear();
    }

    /**
     * The shared rotation animator's listeners are cleared first so an earlier rotation cannot
     * keep writing to the marker; the marker's current rotation is read as finish and the new
     * bearing passed as start, and errors in a frame are only printed.
     */
    private static void animateRotation(@NonNull final AppContext mVehicle, final float start) {
        final float finish = mVehicle.marker.getRotation();
        getRotationAnimator().removeAllUpdateListeners();
        getRotationAnimator().removeAllListeners();
        getRotationAnimator().addUpdateListener(animator -> {
            try {
                float fraction = animator.getAnimatedFraction();
                float newRotation = interpolateRotation(fraction, finish, start);
                mVehicle.marker.setRotation(newRotation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        getRotationAnimator().start();
    }

    public static void rotateMapToVehicle(@NonNull GoogleMap googleMap, @NonNull final AppContext mVehicle) {
        if (mVehicle.marker == null || mVehicle.marker.getPosition() == null || mVehicle.position == null) {
            return;
        }

        // The bearing is taken from the marker's drawn position to the target before the marker
        // slides, which is why a missing marker, marker position or target aborts the whole
        // rotation.
        float rotation = (float) SphericalGeometry.initialBearing(mVehicle.marker.getPosition(), mVehicle.position);
        if (VehicleMarkerController.rotateMapByVehicle) {
            rotateCamera(googleMap, rotation);
        }

        if (VehicleMarkerController.rotateVehicleMarker) {
            animateRotation(mVehicle, rotation);
        }
    }

    public synchronized void moveVehicleInstant(AppContext mVehicle) {
        if (!isReady()) {
            return;
        }

        // A missing marker is created at currentLocation with the camera rotation reset to 0
        // instead of being moved; the move happens on a later call.
        if (mVehicle.marker == null) {
            showVehicleMarker(baseActivity);
            rotateCamera(googleMap, 0);
        } else {
            if (VehicleMarkerController.rotateMapWithVehicle) {
                rotateMapToVehicle(googleMap, mVehicle);
            }

            VehicleMarkerController.this.animateVehicleMarker(mVehicle, false);
        }
    }

    public synchronized void updateVehicle(AppContext mVehicle, boolean animate) {
        if (animate)
            moveVehicleAnimated(mVehicle);
        else
            moveVehicleInstant(mVehicle);
    }

    public synchronized void moveVehicleAnimated(AppContext mVehicle) {
        if (!isReady()) {
            return;
        }

        if (mVehicle.marker == null) {
            showVehicleMarker(baseActivity);
            rotateCamera(googleMap, 0);
        } else {
            rotateMapToVehicle(googleMap, mVehicle);
            VehicleMarkerController.this.animateVehicleMarker(mVehicle, true);
        }
    }

    public Marker addEndMarker(LatLng latLng) {
        if (googleMap == null) return null;

        if (CommonUtils2.isInvalidLatLng(latLng)) {
            return null;
        }

        // The icon is a tinted layout drawn into a bitmap; anchor (0.5, 1) places the bottom
        // centre of the image on the point.
        View markerLayout = RelativeLayout.inflate(baseActivity, R.layout.image_marker, null);
        ImageView markerImage = markerLayout.findViewById(R.id.marker_icon);
        markerImage.setImageResource(R.drawable.ic_marker_end);
        markerImage.setColorFilter(ContextCompat.getColor(baseActivity, R.color.marker_end));

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(VehicleMarkerController.createBitmapFromView(baseActivity, markerLayout)));
        options.anchor(0.5f, 1f);
        options.position(latLng);
        // The end marker always carries its MapMarkerInfo string as its snippet; start markers
        // carry one only when info is supplied.
        options.snippet(createEndInfo(latLng).toString());
        return googleMap.addMarker(options);
    }

    public void moveVehicleToCurrent() {
        moveVehicleInstant(AppContext.getInstance());
    }

    public Marker addStartMarker(LatLng latLng) {
        return addStartMarkerWithInfo(latLng, null);
    }

    /**
     * Returns null when the map is not ready or the position is invalid.
     */
    public Marker addStartMarkerWithInfo(LatLng latLng, MapMarkerInfo startMarkerInfo) {
        if (googleMap == null) return null;

        if (CommonUtils2.isInvalidLatLng(latLng)) {
            return null;
        }

        View markerLayout = RelativeLayout.inflate(baseActivity, R.layout.image_marker, null);
        ImageView markerImage = markerLayout.findViewById(R.id.marker_icon);
        markerImage.setImageResource(R.drawable.ic_marker_start);
        markerImage.setColorFilter(ContextCompat.getColor(baseActivity, R.color.marker_start));

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(VehicleMarkerController.createBitmapFromView(baseActivity, markerLayout)));
        options.anchor(0.5f, 1f);
        options.position(latLng);
        if (startMarkerInfo != null) {
            options.snippet(startMarkerInfo.toString());
        }
        return googleMap.addMarker(options);
    }

    /**
     * Built on first use with a 2200 ms linear duration. Later calls supply one value, so
     * ObjectAnimator reads the start from the marker's current position and each slide begins
     * where the marker now stands. Listeners are removed before the single listener is re-added so
     * it fires once per animation end.
     */
    public synchronized void animateVehicleMarker(AppContext vehicle, boolean animated) {
        if (positionAnimator == null) {
            positionAnimator = ObjectAnimator.ofObject(vehicle.marker, "position", new LatLngEvaluator(), vehicle.marker.getPosition(), vehicle.position);
            positionAnimator.setDuration(2200L);
            positionAnimator.setObjectValues();
            positionAnimator.setInterpolator(new LinearInterpolator());
        }

        positionAnimator.removeAllListeners();
        positionAnimator.addListener(VehicleMarkerController.this.animationListener);
        positionAnimator.setObjectValues(vehicle.position);
        positionAnimator.setTarget(vehicle.marker);
        positionAnimator.start();
    }

    /**
     * Requires a projection; the camera moves only when reachedMoveCount agrees and the marker
     * lies outside the visible region spanned by farLeft and nearRight, but the position is
     * reported to the fragment in every case that gets past the null checks.
     */
    public void updateCamera(AppContext vehicle) {
        if (vehicle == null || vehicle.marker == null || this.projection == null) {
            return;
        }

        if (vehicle.reachedMoveCount(this.moveCenterCameraCount)) {
            VisibleRegion visibleRegion = this.projection.getVisibleRegion();
            if (CommonUtils2.isOutsideBounds(visibleRegion.farLeft, visibleRegion.nearRight, vehicle.marker.getPosition())) {
                animateCameraTo(vehicle.marker.getPosition());
            }
        }

        notifyLocation(vehicle.marker.getPosition());
    }

    /**
     * Events go to the current fragment as value 1013 and are dropped while the controller is
     * inactive or the activity has no map fragment.
     */
    public void notifyLocation(LatLng position) {
        if (!isActive || !baseActivity.hasMapFragment()) {
            return;
        }

        baseActivity.getCurrentFragment().onValueChanged(1013, position);
    }

    /**
     * Animates the camera to the vehicle's current position (the map's my-location button).
     */
    public void moveToMyLocation() {
        moveCamera(baseActivity, googleMap, AppContext.getInstance().currentLocation);
    }

    /**
     * Shows or hides the map's own my-location layer; ignored until the map is ready.
     */
    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (isReady()) {
            googleMap.setMyLocationEnabled(enabled);
        }
    }

    // the map fragment is on screen
    public boolean isVisible() {
        return mapFragment.isVisible();
    }

    // the map was delivered by attach
    public boolean isLoaded() {
        return isActive;
    }

    // a list covers the map: location events stop until the map is shown again
    public void onListShown() {
        isActive = false;
    }

    public void onMapShown() {
        // Activity resumes only if the map is ready, so showing the map before it is delivered
        // leaves location events off.
        isActive = isReady();
    }
}
