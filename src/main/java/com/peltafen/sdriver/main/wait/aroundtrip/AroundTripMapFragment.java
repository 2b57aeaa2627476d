/*
 * Shows the stored trips on a map in a dialog. It adds a marker for the current location and one
 * marker per trip, and fits the camera to the trip locations. The map loads asynchronously in a
 * child SupportMapFragment, and refreshMap runs when the map is ready and again whenever the
 * my-location button is pressed. Each trip marker's snippet holds that trip's index in the list. A
 * marker tap uses the index to fill an info panel that slides up from the bottom while the map's
 * bottom padding grows to match it. A tap on the map slides the panel away.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils2;
import unnamed.GeoPlace;
import unnamed.ObservableList;
import unnamed.UiUtils;

public class AroundTripMapFragment extends BaseDialogFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    /**
     * Set in onViewReady; refreshMap relies on it for the flavor marker icon and the fitBounds
     * call.
     */
    private MainActivity activity;
    private GoogleMap map;
    /**
     * Held only as a field set by newInstance and not stored in the arguments Bundle; it is the
     * same list instance the caller passed.
     */
    private ObservableList<GeoPlace> trips;

    /**
     * Package-private so that TripInfoShowListener can reach the panel.
     */
    View tripInfoLayout;

    private ExtendedTextView timeText;
    private ExtendedTextView addressText;
    private ExtendedTextView driverText;
    private ExtendedTextView plateText;

    /**
     * Does nothing until onMapReady has stored the map. Each call clears the map before adding
     * markers, so repeated presses of the my-location button do not stack duplicate markers.
     */
    private void refreshMap() {
        if (this.map == null) {
            return;
        }
        this.map.setOnMarkerClickListener(this);
        this.map.setOnMapClickListener(this);
        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        this.map.clear();

        MapCallbacks.addMarker(this.map, AppContext.getInstance().currentLocation, this.activity.getAppFlavor().getMarkerIcon());

        // Only trip locations are collected, so the camera fits the trips and not the
        // current-location marker.
        ArrayList<LatLng> locations = new ArrayList();
        if (trips != null && !this.trips.isEmpty()) {
            int c = this.trips.size();

            for (int i = 0; i < c; i++) {
                GeoPlace trip = this.trips.get(i);
                // A null entry is skipped, but the index i still advances, so each snippet keeps
                // matching the trip's real position in the list.
                if (trip != null) {
                    // The snippet holds the trip's index so a marker click can find it again
                    Marker marker = MapCallbacks.addMarker(this.map, trip.location, R.drawable.ic_map_start_marker);
                    if (marker != null) {
                        marker.setSnippet(String.valueOf(i));
                    }
                    locations.add(trip.location);
                }
            }
        }
        MapCallbacks.fitBounds(this.activity, this.map, locations, null, false);
    }

    /**
     * Acts only while the panel is visible. The padding is reset at once, the panel slides down by
     * its own measured height over 200 ms, and it becomes GONE only when the animation ends.
     */
    private void hideTripInfo() {
        if (tripInfoLayout.getVisibility() == View.VISIBLE) {
            setMapPadding(0);
            tripInfoLayout.animate()
                    .translationY(tripInfoLayout.getMeasuredHeight())
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tripInfoLayout.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * The dialog title and layout go into the arguments; the trips go straight into the field.
     */
    public static AroundTripMapFragment newInstance(ObservableList<GeoPlace> trips) {
        AroundTripMapFragment fragment = new AroundTripMapFragment();
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(
                R.string.around_on_map_title,
                R.layout.around_on_map_layout);
        fragment.trips = trips;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the bottom edge is padded, and nothing happens before the map is ready.
     */
    private void setMapPadding(int bottomPadding) {
        if (this.map != null) {
            this.map.setPadding(0, 0, 0, bottomPadding);
        }
    }

    /**
     * The texts are updated on every call. The slide-in runs only when the panel is not already
     * visible, so tapping a second marker while the panel is open just swaps its contents.
     */
    private void showTripInfo(GeoPlace trip) {
        timeText.setText(CommonUtils2.formatDateTimeSeconds(trip.timestamp));
        addressText.setText(trip.title);
        driverText.setText(trip.category);
        plateText.setText(trip.note);
        if (tripInfoLayout.getVisibility() != View.VISIBLE) {
            tripInfoLayout.setVisibility(View.VISIBLE);
            // Waits for layout so that the measured height is known. The panel is first shifted
            // down by that height and then slides to 0 over 300 ms, while the map padding keeps
            // fitted content above the panel.
            UiUtils.onViewReady(tripInfoLayout, view -> {
                setMapPadding(tripInfoLayout.getMeasuredHeight());
                tripInfoLayout.setTranslationY(tripInfoLayout.getMeasuredHeight());
                tripInfoLayout.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setListener(new TripInfoShowListener(this))
                        .start();
            });
        }
    }

    @Override
    public void onViewReady(View v) {
        super.onViewReady(v);
        this.activity = (MainActivity) getActivity();
    }

    /**
     * The map lives in a child fragment whose getMapAsync later calls onMapReady. refreshMap is
     * skipped until then because map is still null.
     */
    @Override
    protected void initViews(View root) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        transaction.replace(R.id.around_map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        // Redraws all markers and refits the camera; the info panel is left as it is.
        root.findViewById(R.id.around_on_map_my_location_btn).setOnClickListener(view -> refreshMap());

        tripInfoLayout = root.findViewById(R.id.around_trip_on_map_layout_trip_info);

        timeText = root.findViewById(R.id.around_on_map_trip_time);
        addressText = root.findViewById(R.id.around_on_map_trip_address);
        driverText = root.findViewById(R.id.around_on_map_trip_driver);
        plateText = root.findViewById(R.id.around_on_map_trip_vehicle_plate);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideTripInfo();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        refreshMap();
    }

    /**
     * Markers without a snippet are ignored. The snippet is parsed back into the list index that
     * refreshMap stored. Returning false in every case lets the map apply its default marker-click
     * behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) {
            return false;
        }
        if (marker.getSnippet() == null) {
            return false;
        }
        int position = CommonUtils2.parseIntSafe(marker.getSnippet());
        GeoPlace trip = this.trips.get(position);
        if (trip == null) {
            return false;
        }
        showTripInfo(trip);
        return false;
    }
}
