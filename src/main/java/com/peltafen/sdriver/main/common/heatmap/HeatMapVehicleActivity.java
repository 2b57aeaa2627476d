/*
 * Shows a map with two tab-selected views: clustered trip points for the user's profile, or
 * clustered vehicle locations, each shown with a marker at the current location. onCreate inflates
 * the layout, loads the user and asks the map fragment for its map. onMapReady sets up clustering
 * and loads the trips view first. Each tab press clears the map and cluster items. One request
 * then fills the map again through showHeatMapTrips or showVehicleTrips, and both redraw the
 * vehicle marker after clearing. A separate button opens the heat map screen.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.StatusTable;
import unnamed.DefaultResponseCallback;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.ToastUtil;
import unnamed.TripsRequest;
import unnamed.User;
import unnamed.VehicleRequest;

public class HeatMapVehicleActivity extends NavigationBackActivity implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<HeatMapItem> {

    /**
     * Loaded in onCreate; its profile id is sent with both the trips and the vehicles request.
     */
    protected User data;
    /**
     * Null until onMapReady, and stays null if no map is delivered.
     */
    private GoogleMap map;
    /**
     * Created in onMapReady; the draw methods skip clustering while it is null.
     */
    private ClusterManager<HeatMapItem> clusterManager;

    private Marker vehicleMarker;

    private ExtendedTextView tripCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base activity's fragmentContainer, so the map fragment and the
        // buttons looked up below come from it.
        FrameLayout.inflate(this, R.layout.heat_map_vehicle_online_activity, fragmentContainer);
        data = StatusTable.loadUser(this);

        // If the fragment isn't found, getMapAsync is never called and onMapReady never runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.heat_map_map_view);
        // A failure here is only printed, and setup goes on.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            // Error displaying map.
            e.printStackTrace();
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        findView(R.id.vehicle_online_location_btn).setOnClickListener(v -> MapCallbacks.moveCamera(this, map, AppContext.getInstance().currentLocation));
        // Both tab buttons share onTabClick, which tells them apart by view id; the trips button
        // opens another screen instead.
        findView(R.id.vehicle_online_many_trips_btn).setOnClickListener(this::onTabClick);
        findView(R.id.vehicle_online_vehicle_btn).setOnClickListener(this::onTabClick);
        findView(R.id.vehicle_online_trips_btn).setOnClickListener(v -> ActivityNavigator.openHeatMap(this));
        tripCountText = (ExtendedTextView) findView(R.id.vehicle_online_trip_count_total);
    }

    /**
     * Gives every direct Button child of the tab bar the unselected look, with the header color as
     * text color.
     */
    private void resetTabButtons() {
        ViewGroup tabBar = (ViewGroup) findView(R.id.vehicle_online_layout_tab);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View child = tabBar.getChildAt(i);
            if (child instanceof Button) {
                Button button = (Button) child;
                button.setBackgroundResource(R.color.full_transperent);
                button.setTextColor(ContextCompat.getColor(HeatMapVehicleActivity.this, R.color.toolbar_header_color));
            }
        }
    }

    private void onTabClick(View pressedButton) {
        // Highlights the pressed button, clears all markers and cluster items, then loads the view
        // for that tab; any other id only clears.
        resetTabButtons();

        if (pressedButton instanceof Button) {
            Button button = (Button) pressedButton;
            button.setBackgroundResource(R.color.toolbar_header_color);
            button.setTextColor(Color.WHITE);
        }

        // Clear all markers
        if (map != null) {
            // Clearing also removes the vehicle marker; it comes back only when a load succeeds
            // with data and redraws.
            map.clear();
        }
        if (clusterManager != null) {
            clusterManager.clearItems();
        }

        // The vehicle tab loads vehicle locations, and the many-trips tab loads trip points.
        if (pressedButton.getId() == R.id.vehicle_online_vehicle_btn) {
            loadVehicleTrips();
        } else if (pressedButton.getId() == R.id.vehicle_online_many_trips_btn) {
            loadManyTrips();
        }
    }

    public User getData() {
        return data;
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly.
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // On a null map a failure toast is shown and map and clusterManager stay null.
        if (googleMap == null) {
            ToastUtil.showToastNoBackground(HeatMapVehicleActivity.this, R.string.heatmap_load_map_fail);
            return;
        }
        map = googleMap;
        map.clear();

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        googleMap.setOnMarkerClickListener(marker -> {
            if (vehicleMarker != null) {
                vehicleMarker.showInfoWindow();
            }

            // Return true to prevent default actions
            return true;
        });
        googleMap.setOnMapClickListener(latLng -> {
            if (vehicleMarker != null) {
                vehicleMarker.showInfoWindow();
            }
        });

        // The cluster manager becomes the camera-idle and marker-click listener, so it reclusters
        // when the camera stops and handles taps on its markers.
        clusterManager = new ClusterManager<>(this, googleMap);

        // set custom renderer
        clusterManager.setRenderer(new HeatMapClusterRenderer(HeatMapVehicleActivity.this, map, clusterManager));

        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);

        // The top padding is the medium item height plus 8dp and the bottom padding is 36dp, which
        // keeps those strips out of the area used for camera fitting.
        int headerHeight = getDimensionPixel(R.dimen.item_height_medium) + getDimensionPixel(R.dimen.distance_eight_dp);
        int bottomPadding = getDimensionPixel(R.dimen.distance_thirty_six_dp);
        map.setPadding(0, headerHeight, 0, bottomPadding);

        // Centers on the current location at zoom 16, draws the vehicle marker, then loads the
        // trips view as the default.
        MapCallbacks.moveCamera(map, AppContext.getInstance().currentLocation, 16.0F);
        showVehicleMarker();

        loadManyTrips();
    }

    private void showHeatMapTrips(List<TripsRequest.TripPoint> tripPoints) {
        // Replaces all markers: valid coordinates are clustered, the camera fits them with the
        // heat map padding, and the vehicle marker removed by clear is drawn again.
        if (map != null) {
            map.clear();
        }

        // Draw marker and move map camera
        List<HeatMapItem> clusterItems = new ArrayList<>();
        List<LatLng> allLatLngs = new ArrayList<>();
        for (TripsRequest.TripPoint heatMapData : tripPoints) {
            // Each coordinate is logged before it is checked.
            LogHelper.logDebug("heatMapData.coordinate == " + heatMapData.coordinate.toString());

            // Validate latLng data
            if (CommonUtils2.isInvalidLatLng(heatMapData.coordinate)) {
                // Invalid coordinates are neither clustered nor used for the camera bounds.
                continue;
            }
            clusterItems.add(new HeatMapItem(heatMapData.coordinate));
            allLatLngs.add(heatMapData.coordinate);
        }

        // Cluster trips
        if (clusterManager != null) {
            // Old items are removed first, so repeated loads don't add up; cluster() then renders.
            clusterManager.clearItems();
            clusterManager.addItems(clusterItems);
            clusterManager.cluster();
        }

        // Move map camera
        MapCallbacks.fitBounds(this, map, allLatLngs, null, true, getDimensionPixel(R.dimen.padding_zoom_map_heatmap));

        // Show vehicle marker
        showVehicleMarker();
    }

    private void showVehicleTrips(List<VehicleRequest.VehicleItem> vehicles) {
        // Same flow as showHeatMapTrips, with positions taken from each vehicle's location.
        if (map != null) {
            map.clear();
        }

        // Draw marker and move map camera
        List<HeatMapItem> clusterItems = new ArrayList<>();
        List<LatLng> allLatLngs = new ArrayList<>();
        for (VehicleRequest.VehicleItem vehicleItem : vehicles) {
            // Validate latLng data
            if (CommonUtils2.isInvalidLatLng(vehicleItem.location)) {
                // Skipped vehicles still count in the number loadVehicleTrips shows, because that
                // number is the full list size.
                continue;
            }
            clusterItems.add(new HeatMapItem(vehicleItem.location));
            allLatLngs.add(vehicleItem.location);
        }

        // Cluster trips
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.addItems(clusterItems);
            clusterManager.cluster();
        }

        // Move map camera
        MapCallbacks.fitBounds(this, map, allLatLngs, null, true, getDimensionPixel(R.dimen.padding_zoom_map_heatmap));

        // Show vehicle marker
        showVehicleMarker();
    }

    private void loadManyTrips() {
        // The dialog shown here is hidden in onStart, when the request begins, so onSuccess and
        // onError leave it alone.
        LoadingDialogHelper.showLoading(HeatMapVehicleActivity.this);

        new TripsRequest(new DefaultResponseCallback<TripsRequest.TripsResponse>() {
            @Override
            public void onStart(int requestId) {
                super.onStart(requestId);
                LoadingDialogHelper.hideLoading(HeatMapVehicleActivity.this);
            }

            @Override
            public void onError(int requestId, Throwable error) {
                // On error the count shows the empty text and a generic toast appears; the map is
                // not redrawn.
                tripCountText.setTextValue(R.string.heatmap_trip_count_total_empty);
                ToastUtil.showToastNoBackground(HeatMapVehicleActivity.this, R.string.error_alert);
            }

            @Override
            public void onSuccess(int requestId, TripsRequest.TripsResponse response) {
                // A null or empty list only shows the empty text and draws nothing.
                if (response.trips == null || response.trips.size() == 0) {
                    tripCountText.setTextValue(R.string.heatmap_trip_count_total_empty);
                    return;
                }

                // The count is the full list size, before invalid coordinates are skipped: 12
                // trips with 2 invalid still shows 12.
                tripCountText.setTextValue(getString(R.string.heatmap_trip_count_total, "" + response.trips.size()));
                showHeatMapTrips(response.trips);
            }
        }).execute(new TripsRequest.TripsParams(getData().profile.id));
    }

    private void loadVehicleTrips() {
        // Same flow as loadManyTrips, but for vehicles, with its own texts for no vehicles and for
        // the vehicle count.
        LoadingDialogHelper.showLoading(HeatMapVehicleActivity.this);

        new VehicleRequest(new DefaultResponseCallback<VehicleRequest.VehiclesResponse>() {
            @Override
            public void onStart(int requestId) {
                super.onStart(requestId);
                LoadingDialogHelper.hideLoading(HeatMapVehicleActivity.this);
            }

            @Override
            public void onError(int requestId, Throwable error) {
                tripCountText.setTextValue(R.string.heatmap_trip_no_vehicle);
                ToastUtil.showToastNoBackground(HeatMapVehicleActivity.this, R.string.error_alert);
            }

            @Override
            public void onSuccess(int requestId, VehicleRequest.VehiclesResponse response) {
                if (response.vehicles == null || response.vehicles.size() == 0) {
                    tripCountText.setTextValue(R.string.heatmap_trip_no_vehicle);
                    return;
                }

                // Unlike the trips count, the size is passed to the format string as a number.
                tripCountText.setTextValue(getString(R.string.heatmap_trip_count_vehicle, response.vehicles.size()));
                showVehicleTrips(response.vehicles);
            }
        }).execute(new VehicleRequest.VehiclesParams(getData().profile.id));
    }

    @Override
    public boolean onClusterClick(Cluster<HeatMapItem> cluster) {
        // A null cluster returns false, which lets the library's default click handling run.
        if (cluster == null) {
            return false;
        }

        List<LatLng> allLatLngs = new ArrayList<>();
        // The camera is fitted around the positions of all items in the clicked cluster.
        for (HeatMapItem item : cluster.getItems()) {
            allLatLngs.add(item.getPosition());
        }

        MapCallbacks.fitBounds(this, map, allLatLngs, null, true);

        // Return true to prevent default actions
        return true;
    }

    /**
     * Show vehicle Marker
     */
    public void showVehicleMarker() {
        if (map == null) {
            return;
        }

        // Removing the previous marker keeps a single current-location marker. Its info window
        // opens at once, and the map click listeners reopen it.
        if (vehicleMarker != null) {
            vehicleMarker.remove();
        }
        vehicleMarker = MapCallbacks.addMarker(map, AppContext.getInstance().currentLocation, R.drawable.ic_marker_blue_taxi);
        vehicleMarker.setTitle(getString(R.string.heatmap_vehicle_marker_title));
        vehicleMarker.showInfoWindow();
    }
}
