package com.peltafen.base.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltafen.base.base.BaseActivity;

import java.util.List;

import unnamed.AppContext;
import unnamed.CommonUtils2;

/**
 * One map of an activity: camera moves, fitting points, markers, and the map's gesture state. The
 * static helpers work on any GoogleMap.
 */
public class MapCallbacks {

    public static final float DEFAULT_ZOOM = 16.0F;
    // space kept around fitted points, in dp
    public static final int DEFAULT_PADDING_DP = 48;

    private static ValueAnimator rotationAnimator;

    public BaseActivity baseActivity;
    protected SupportMapFragment mapFragment;
    protected GoogleMap googleMap;
    protected Projection projection;
    protected boolean isActive;
    // last zoom gesture state reported by the gesture listeners
    protected boolean zoomGesture;

    public MapCallbacks(BaseActivity activity, SupportMapFragment mapFragment) {
        this.baseActivity = activity;
        this.mapFragment = mapFragment;
    }

    /**
     * Asks the fragment for its map; once ready the controller is active and the listener gets
     * the map.
     */
    public void attach(final MapListener listener) {
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            projection = map.getProjection();
            // a projection is a snapshot, so it is renewed whenever the camera stops
            map.setOnCameraIdleListener(() -> projection = map.getProjection());
            isActive = true;
            listener.onMapLoaded(map);
        });
    }

    public boolean isReady() {
        return googleMap != null;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public UiSettings getUiSettings() {
        return googleMap.getUiSettings();
    }

    public void notifyZoomGesture(boolean zoomGesture) {
        this.zoomGesture = zoomGesture;
    }

    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    public void animateCameraTo(LatLng latLng) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void fitBounds(List<LatLng> points) {
        fitBounds(baseActivity, googleMap, points, null, true);
    }

    public void fitBoundsWithCallback(List<LatLng> points, GoogleMap.CancelableCallback callback) {
        fitBounds(baseActivity, googleMap, points, callback, true);
    }

    // ------------------------------ static helpers ------------------------------

    public static float getDefaultZoom() {
        return DEFAULT_ZOOM;
    }

    /**
     * Standard setup of a freshly cleared map: no map toolbar, and the camera on the vehicle.
     */
    public static void initMap(GoogleMap map) {
        map.getUiSettings().setMapToolbarEnabled(false);
        LatLng location = AppContext.getInstance().currentLocation;
        if (!CommonUtils2.isInvalidLatLng(location)) {
            moveCamera(map, location, DEFAULT_ZOOM);
        }
    }

    public static Marker addMarker(GoogleMap map, LatLng latLng, @DrawableRes int iconRes) {
        if (map == null || CommonUtils2.isInvalidLatLng(latLng)) {
            return null;
        }
        return map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    /**
     * Keeps the current zoom.
     */
    public static void moveCamera(GoogleMap map, LatLng latLng) {
        if (map == null || CommonUtils2.isInvalidLatLng(latLng)) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public static void moveCamera(GoogleMap map, LatLng latLng, float zoom) {
        if (map == null || CommonUtils2.isInvalidLatLng(latLng)) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Animates to the location at the default zoom.
     */
    public static void moveCamera(BaseActivity activity, GoogleMap map, LatLng latLng) {
        if (map == null || CommonUtils2.isInvalidLatLng(latLng)) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
    }

    public static void moveCamera(BaseActivity activity, LatLng latLng) {
        moveCamera(activity, activity.getGoogleMap(), latLng);
    }

    public static void rotateCamera(GoogleMap map, float bearing) {
        CameraPosition position = new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    public static void fitBounds(BaseActivity activity, GoogleMap map, List<LatLng> points,
                                 GoogleMap.CancelableCallback callback, boolean animate) {
        fitBounds(activity, map, points, callback, animate,
                (int) (DEFAULT_PADDING_DP * activity.getResources().getDisplayMetrics().density));
    }

    /**
     * Fits the camera to the valid points. A single point is centred at the default zoom; no
     * valid point leaves the camera as it is.
     */
    public static void fitBounds(BaseActivity activity, GoogleMap map, List<LatLng> points,
                                 GoogleMap.CancelableCallback callback, boolean animate, int padding) {
        if (map == null || points == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        LatLng single = null;
        for (LatLng point : points) {
            if (!CommonUtils2.isInvalidLatLng(point)) {
                builder.include(point);
                single = point;
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        CameraUpdate update = count == 1
                ? CameraUpdateFactory.newLatLngZoom(single, DEFAULT_ZOOM)
                : CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        if (animate) {
            map.animateCamera(update, callback);
        } else {
            map.moveCamera(update);
        }
    }

    /**
     * One animator shared by all rotations, so a new rotation replaces the running one.
     */
    public static ValueAnimator getRotationAnimator() {
        if (rotationAnimator == null) {
            rotationAnimator = ValueAnimator.ofFloat(0, 1);
        }
        return rotationAnimator;
    }

    /**
     * Angle between from and to at the given fraction, turning the short way round: from 350 to
     * 10 passes through 0, not 180.
     */
    public static float interpolateRotation(float fraction, float from, float to) {
        float delta = to - from;
        if (Math.abs(delta) > 180) {
            delta -= Math.signum(delta) * 360;
        }
        return from + fraction * delta;
    }

    public static Bitmap createBitmapFromView(Context context, View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ------------------------------ nested types ------------------------------

    public interface MapListener {
        void onMapLoaded(GoogleMap map);
    }

    /**
     * Listener for views that take no part in map loading.
     */
    public static class MapController implements MapListener {
        @Override
        public void onMapLoaded(GoogleMap map) {
        }
    }

    /**
     * Map padding in pixels, as measured by MapPadding.
     */
    public static class PaddingParams {
        public int left, top, right, bottom;
    }
}
