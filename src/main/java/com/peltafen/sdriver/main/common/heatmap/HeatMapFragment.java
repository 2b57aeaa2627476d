/*
 * Shows heat points from a chosen recent window of hours as clustered markers on a Google Map,
 * along with a marker at the current location. initViews embeds a map fragment, and its async
 * callback onMapReady sets up the cluster manager and starts a first two-hour load. Each time
 * button restyles the buttons and calls loadTrips. loadTrips splits the window into two-hour
 * slices, each fetched by its own TripFetchThread. The slice results are merged into the shared
 * trips list and drawn once the last one arrives. Comparing lists against the trips field drops
 * results from an earlier load.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppContext;
import unnamed.R;
import unnamed.ResponseCallback;
import unnamed.CommonUtils2;
import unnamed.LoadingDialogHelper;
import unnamed.HeatMapRequest;
import unnamed.LogHelper;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

public class HeatMapFragment extends BaseFragment implements OnMapReadyCallback, ResponseCallback<HeatMapRequest.HeatMapResponse>, View.OnClickListener, ClusterManager.OnClusterClickListener<HeatMapItem> {

    /**
     * Null until onMapReady gets a map; each drawing method checks it first.
     */
    private GoogleMap map;
    /**
     * Created in onMapReady. loadTrips returns at once while it is null, so button presses before
     * the map is ready do nothing.
     */
    private ClusterManager<HeatMapItem> clusterManager;
    /**
     * The one current-location marker; showVehicleMarker removes the old one before adding a new
     * one.
     */
    private Marker vehicleMarker;
    private LinearLayout timeLayout;
    private ExtendedTextView tripCount;
    /**
     * Text color for unselected time buttons, read in beforeInit and applied by resetButtonStyles.
     */
    private int textColor;
    private ExtendedTextView tripCountTotal;

    private HeatMapActivity heatMapActivity;
    private HeatMapRequest tripTask;
    private HeatMapRequest.HeatMapParams tripRequest;
    private final int hourStep = 2;
    /**
     * Slice requests started by the latest loadTrips call; when receivedResponses equals it, the
     * last reply has come in.
     */
    private int pendingRequests = 0;
    private int receivedResponses = 0;
    /**
     * The list owned by the latest loadTrips call; each slice callback compares its own list with
     * this field to find out whether it is stale.
     */
    private List<HeatMapRequest.HeatPoint> trips;

    public static HeatMapFragment newInstance() {
        HeatMapFragment fragment = new HeatMapFragment();

        Bundle args = createArgsWithController(R.string.heatmap_title, R.layout.heat_map_fragment);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        findView(R.id.heat_map_two_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_four_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_six_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_eight_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_twentyfour_hour_btn).setOnClickListener(this);

        tripCount = (ExtendedTextView) findView(R.id.heat_map_trip_count);
        tripCountTotal = (ExtendedTextView) findView(R.id.heat_map_trip_count_total);

        timeLayout = rootView.findViewById(R.id.heat_map_selecte_time_layout);

        // Recenters the camera on the location held in AppContext.
        findView(R.id.heat_map_my_location_btn).setOnClickListener(v -> MapCallbacks.moveCamera(heatMapActivity, map, AppContext.getInstance().currentLocation));

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The map fragment is added as a child fragment in the map container, and getMapAsync
        // later calls onMapReady on this fragment.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        fragmentTransaction.replace(R.id.heat_map_map_view, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);

        // The cast requires this fragment to be attached to a HeatMapActivity. The reference is
        // kept for resources, dialogs and the profile id.
        heatMapActivity = (HeatMapActivity) getActivity();
        heatMapActivity.setupBackNavigation();
        textColor = ContextCompat.getColor(heatMapActivity, R.color.toolbar_header_color);

        tripRequest = new HeatMapRequest.HeatMapParams();
        tripRequest.zoom = heatMapActivity.getData().profile.id;
        tripRequest.startTime = 0;
        tripRequest.endTime = 0;
        tripTask = new HeatMapRequest(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // On a null map a failure toast is shown and map and clusterManager stay null, so later
        // loads and draws do nothing.
        if (googleMap == null) {
            ToastUtil.showToastNoBackground(heatMapActivity, R.string.heatmap_load_map_fail);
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
        clusterManager = new ClusterManager<>(heatMapActivity, googleMap);

        // set custom renderer
        clusterManager.setRenderer(new HeatMapClusterRenderer(heatMapActivity, map, clusterManager));

        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);

        // The top padding is the medium item height plus 8dp and the bottom padding is 36dp, which
        // keeps those strips out of the area used for camera fitting.
        int headerHeight = heatMapActivity.getDimensionPixel(R.dimen.item_height_medium) + heatMapActivity.getDimensionPixel(R.dimen.distance_eight_dp);
        int bottomPadding = heatMapActivity.getDimensionPixel(R.dimen.distance_thirty_six_dp);
        map.setPadding(0, headerHeight, 0, bottomPadding);

        // Starts at zoom 16 on the current location, draws its marker, then loads the default
        // two-hour window.
        MapCallbacks.moveCamera(map, AppContext.getInstance().currentLocation, 16.0F);
        showVehicleMarker();

        loadTrips(2);
    }

    @Override
    public void onClick(View button) {
        // Any earlier highlight is cleared before the pressed button is marked.
        resetButtonStyles();

        if (button instanceof Button) {
            Button btn = (Button) button;
            btn.setBackgroundResource(R.color.toolbar_header_color);
            btn.setTextColor(Color.WHITE);
        }

        int buttonID = button.getId();
        Calendar.getInstance();
        // Each button gives a window in hours that loadTrips splits into two-hour slices; for
        // example, 8 hours makes four requests.
        if (buttonID == R.id.heat_map_two_hour_btn) {
            loadTrips(2);
        } else if (buttonID == R.id.heat_map_four_hour_btn) {
            loadTrips(4);
        } else if (buttonID == R.id.heat_map_six_hour_btn) {
            loadTrips(6);
        } else if (buttonID == R.id.heat_map_eight_hour_btn) {
            loadTrips(8);
        } else if (buttonID == R.id.heat_map_twentyfour_hour_btn) {
            loadTrips(24);
        }
    }

    private void resetButtonStyles() {
        // Only direct Button children of the time row are restyled; other views are left as they
        // are.
        for (int i = 0; i < timeLayout.getChildCount(); i++) {
            View view = timeLayout.getChildAt(i);
            if (view instanceof Button) {
                Button btn = (Button) view;
                btn.setBackgroundResource(R.color.full_transperent);
                btn.setTextColor(textColor);
            }
        }
    }

    /**
     * Adds one plain, unclustered marker per point; does nothing until the map exists.
     */
    private void drawMarkers(List<HeatMapRequest.HeatPoint> trips) {
        if (map == null) {
            return;
        }
        List<LatLng> allLatLngs = new ArrayList<>();
        for (HeatMapRequest.HeatPoint point : trips) {
            MapCallbacks.addMarker(map, point.location, R.drawable.ic_heat_map_marker);
            allLatLngs.add(point.location);
        }
    }

    /**
     * Epoch milliseconds that many hours before now. The product is computed in int: 24 hours
     * gives 86,400,000, well inside int range, which holds up to about 596 hours.
     */
    private long hoursAgoMillis(int hours) {
        return System.currentTimeMillis() - (hours * 60 * 60 * 1000);
    }

    @Override
    public void onSuccess(int requestId, HeatMapRequest.HeatMapResponse response) {
        // A null response is handled as an error. A null point list becomes empty, so the count
        // reads 0 and nothing is drawn.
        if (response == null) {
            onError(requestId, null);
            return;
        }
        if (response.points == null) {
            response.points = new ArrayList<>();
        }
        tripCountTotal.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(response.points.size())));

        // The loading dialog is hidden whether drawing succeeds or throws.
        try {
            showTrips(response.points);
            LoadingDialogHelper.hideLoading(heatMapActivity);
        } catch (Exception e) {
            LoadingDialogHelper.hideLoading(heatMapActivity);
        }
    }

    private void showTrips(List<HeatMapRequest.HeatPoint> tripPoints) {
        // map.clear removes every marker, the vehicle marker included, which is why
        // showVehicleMarker runs again at the end.
        if (map != null) {
            map.clear();
        }

        // Draw marker and move map camera
        List<HeatMapItem> clusterItems = new ArrayList<>();
        List<LatLng> allLatLngs = new ArrayList<>();
        for (HeatMapRequest.HeatPoint heatMapData : tripPoints) {
            // Validate latLng data
            if (CommonUtils2.isInvalidLatLng(heatMapData.location)) {
                // Points that fail the check are neither clustered nor used for the camera bounds.
                continue;
            }
            clusterItems.add(new HeatMapItem(heatMapData.location));
            allLatLngs.add(heatMapData.location);
        }

        // Cluster trips
        clusterManager.clearItems();
        // Old items are removed before adding, so repeated loads don't stack up; cluster() then
        // renders the new set.
        clusterManager.addItems(clusterItems);
        clusterManager.cluster();

        // Move map camera
        MapCallbacks.fitBounds(heatMapActivity, map, allLatLngs, null, true, heatMapActivity.getDimensionPixel(R.dimen.padding_zoom_map_heatmap));

        // Show vehicle marker
        showVehicleMarker();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onError(int requestId, Throwable error) {
        // Hides the loading dialog and shows a generic error toast.
        LoadingDialogHelper.hideLoading(heatMapActivity);
        ToastUtil.showToastNoBackground(heatMapActivity, R.string.error_alert);
    }

    /**
     * Show vehicle Marker
     */
    public void showVehicleMarker() {
        if (map == null) {
            return;
        }

        // Removing the previous marker keeps a single current-location marker. Its info window
        // opens right away, and the map click listeners reopen it.
        if (vehicleMarker != null) {
            vehicleMarker.remove();
        }
        vehicleMarker = MapCallbacks.addMarker(map, AppContext.getInstance().currentLocation, R.drawable.ic_marker_blue_taxi);
        vehicleMarker.setTitle(heatMapActivity.getString(R.string.heatmap_vehicle_marker_title));
        vehicleMarker.showInfoWindow();
    }

    /**
     * Loads the trips of the last hours in two-hour slices, one thread per slice.
     */
    private void loadTrips(int totalHours) {
        // Without a cluster manager the map isn't set up yet, so nothing is cleared or requested.
        if (clusterManager == null) {
            return;
        }
        if (map != null) {
            map.clear();
        }
        clusterManager.clearItems();
        // The total is reset to 0 before any request goes out, and it is set again only when the
        // last slice arrives.
        tripCountTotal.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(0)));
        // A fresh list for each call. Assigning it to trips makes the lists captured by callbacks
        // of earlier calls stale.
        final List<HeatMapRequest.HeatPoint> batch = new ArrayList<>();
        trips = batch;

        pendingRequests = 0;
        receivedResponses = 0;
        LoadingDialogHelper.showLoading(heatMapActivity);
        // Walks back in two-hour steps. With totalHours 6, the slices start 6, 4 and 2 hours ago,
        // each ending two hours later, so the last slice ends now.
        for (int hour = totalHours; hour > 0; hour -= 2) {
            long startTime = hoursAgoMillis(hour);
            HeatMapRequest.HeatMapParams request = new HeatMapRequest.HeatMapParams();
            request.zoom = heatMapActivity.getData().profile.id;
            // Both bounds are shifted by the server time delta and turned from milliseconds into
            // seconds; 7200000 ms is one two-hour slice.
            request.startTime = (SessionPrefs.getServerTimeDelta() + startTime) / 1000L;
            request.endTime = (SessionPrefs.getServerTimeDelta() + (7200000L + startTime)) / 1000L;
            // TripFetchThread builds its Handler in the constructor, which runs on this thread, so
            // the listener below runs on this thread too.
            new TripFetchThread(hour, request, (index, points) -> {
                // Results belonging to a superseded load are dropped.
                if (batch != trips) {
                    return;
                }
                trips.addAll(points);
                // Replies are queued to this thread's looper and handled after loadTrips returns,
                // so pendingRequests has its final value before any comparison. When the counts
                // match, the merged list is counted and drawn, and the dialog is hidden.
                if (++receivedResponses == pendingRequests) {
                    LogHelper.logDebug("Nh\u1eadn response c\u1ee7a request cu\u1ed1i c\u00f9ng, t\u1ed5ng d\u1eef li\u1ec7u: " + trips.size());
                    tripCountTotal.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(trips.size())));
                    showTrips(trips);
                    LoadingDialogHelper.hideLoading(heatMapActivity);
                }
            }).start();
            pendingRequests++;
        }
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

        MapCallbacks.fitBounds(heatMapActivity, map, allLatLngs, null, true);

        // Return true to prevent default actions
        return true;
    }
}
