/*
 * Shows recent trip locations as clustered markers on a Google map, with buttons that pick how
 * many past hours to load. The map is created as a child fragment in initViews and loaded
 * asynchronously; onMapReady sets up the cluster manager and starts a two-hour load. loadTrips
 * splits the chosen span into two-hour windows and starts one TripFetchThread per window. Every
 * thread adds its points to the shared trips list, and the last response to arrive hands the
 * combined list to showTrips. onSuccess is the single-response path used by the HeatMapRequest
 * presenter.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppContext;
import unnamed.R;
import unnamed.ResponseCallback;
import unnamed.LoadingDialogHelper;
import unnamed.HeatMapRequest;
import unnamed.LogHelper;
import unnamed.PendingData;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

public class HeatMapFragment2 extends BaseFragment implements OnMapReadyCallback, ResponseCallback<HeatMapRequest.HeatMapResponse>, View.OnClickListener, ClusterManager.OnClusterClickListener<HeatMapItem> {
    /**
     * Set in beforeInit and used as the context for dialogs, toasts, dimensions and camera moves.
     */
    private HeatMapActivity activity14;

    /**
     * Null until onMapReady runs, so methods that draw check it first.
     */
    private GoogleMap map;
    private Marker vehicleMarker;
    private TileOverlay heatOverlay;
    private int headerColor;
    private LinearLayout timeButtonLayout;
    private ExtendedTextView tripCountView;
    private ExtendedTextView tripCountTotalView;

    private ClusterManager<HeatMapItem> clusterManager;

    private HeatMapRequest  presenter;
    private HeatMapRequest.HeatMapParams tripQuery;

    /**
     * Shared accumulator for one loadTrips call; each window's callback appends to it and the
     * whole list is shown once the counts match.
     */
    private List<HeatMapRequest.HeatPoint> trips;
    /**
     * Width in hours of each request window; loadTrips subtracts it from the remaining span per
     * request.
     */
    private final int baseHours = 2;
    /**
     * requestCount counts threads started and responseCount counts callbacks received; both are
     * reset at the start of each loadTrips call.
     */
    private int requestCount = 0;
    private int responseCount = 0;
    private PendingData pendingData;

    @Override
    protected void initViews(View root) {
        findView(R.id.heat_map_two_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_four_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_six_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_eight_hour_btn).setOnClickListener(this);
        findView(R.id.heat_map_twentyfour_hour_btn).setOnClickListener(this);
        tripCountView = (ExtendedTextView) findView(R.id.heat_map_trip_count);
        tripCountTotalView = (ExtendedTextView) findView(R.id.heat_map_trip_count_total);
        timeButtonLayout = root.findViewById(R.id.heat_map_selecte_time_layout);
        // Recentres the camera on the last known current location held by AppContext.
        findView(R.id.heat_map_my_location_btn).setOnClickListener(view -> {
            MapCallbacks.moveCamera(activity14, map, AppContext.getInstance().currentLocation);
        });

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.heat_map_map_view, mapFragment).commit();
        // The map is delivered later through onMapReady, which sets up clustering and the first
        // load.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void beforeInit(View f) {
        super.beforeInit(f);
        // Assumes the host activity is a HeatMapActivity; the cast fails under any other host.
        activity14 = (HeatMapActivity) getActivity();
        activity14.setupFragmentView();
        headerColor = ContextCompat.getColor(activity14, R.color.toolbar_header_color);
        tripQuery = new HeatMapRequest.HeatMapParams();
        tripQuery.zoom = activity14.getSession().settings.zoom;
        tripQuery.startTime = 0;
        tripQuery.endTime = 0;
        presenter = new HeatMapRequest(this);
    }

    /**
     * Restores every Button child of the time bar to the unselected look; non-button children are
     * left alone.
     */
    private void resetButtons() {
        int count = timeButtonLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = timeButtonLayout.getChildAt(i);
            if (view instanceof Button) {
                Button button = (Button) view;
                button.setBackgroundResource(R.color.full_transperent);
                button.setTextColor(headerColor);
            }
        }
    }

    /**
     * Removes any previous vehicle marker first, so at most one is on the map, then adds a new one
     * at the current location with its info window open.
     */
    public void updateVehicleMarker() {
        if (map == null) {
            return;
        }
        if (vehicleMarker != null) vehicleMarker.remove();
        vehicleMarker = MapCallbacks.addMarker(map, AppContext.getInstance().currentLocation, R.drawable.ic_marker_blue_taxi);
        vehicleMarker.setTitle(activity14.getString(R.string.heatmap_vehicle_marker_title));
        vehicleMarker.showInfoWindow();
    }

    private void addMarkers(List<HeatMapRequest.HeatPoint> trips) {
        if (map == null) {
            return;
        }
        ArrayList<LatLng> result = new ArrayList<>();
        for (HeatMapRequest.HeatPoint trip : trips) {
            MapCallbacks.addMarker(map, trip.location, R.drawable.ic_heat_map_marker);
            result.add(trip.location);
        }
    }

    /**
     * Clearing the map also removes the vehicle marker, which is why updateVehicleMarker runs at
     * the end to put it back.
     */
    private void showTrips(List<HeatMapRequest.HeatPoint> trips) {
        if (map != null) map.clear();
        List<HeatMapItem> items = new ArrayList<>();
        ArrayList<LatLng> result = new ArrayList<>();
        for (HeatMapRequest.HeatPoint trip : trips) {
            items.add(new HeatMapItem(trip.location));
            result.add(trip.location);
        }
        clusterManager.clearItems();
        clusterManager.addItems(items);
        clusterManager.cluster();
        // Fits the camera to all trip points, padded by the heatmap zoom padding dimension.
        MapCallbacks.fitBounds(activity14, map, result, null, true, activity14.getDimenPx(R.dimen.padding_zoom_map_heatmap));
        updateVehicleMarker();
    }

    public static HeatMapFragment2 newInstance() {
        HeatMapFragment2 fragment = new HeatMapFragment2();
        Bundle arguments = createArgsWithController(R.string.heatmap_title, R.layout.heat_map_fragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Example: hours = 6 starts three threads, for the windows beginning 6, 4 and 2 hours ago,
     * each spanning two hours and ending at 4 hours ago, 2 hours ago and now. The span is expected
     * to be a multiple of baseHours.
     */
    private void loadTrips(int hours) {
        if (map != null) map.clear();
        clusterManager.clearItems();
        // Shows a zero total until the last response replaces it.
        tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(0)));
        trips = new ArrayList<>();
        requestCount = 0;
        responseCount = 0;
        LoadingDialogHelper.showLoading(activity14);
        // One request per two-hour window; results are shown once every response has arrived
        while (hours > 0) {
            final int hoursInt = hours;
            long startTimeLong = millisHoursAgo(hoursInt);
            final int zoomInt = activity14.getSession().settings.zoom;
            HeatMapRequest.HeatMapParams query = new HeatMapRequest.HeatMapParams();
            query.zoom = zoomInt;
            // Both bounds are shifted by the server time delta and then divided by 1000, so the
            // request carries seconds on the server's clock.
            query.startTime = startTimeLong + SessionPrefs.getServerTimeDelta();
            query.startTime /= 1000;
            // baseHours * 60 * 60 * 1000 is 7,200,000 ms, so each window's end is two hours after
            // its start.
            query.endTime = startTimeLong + baseHours * 60 * 60 * 1000 + SessionPrefs.getServerTimeDelta();
            query.endTime /= 1000;

            TripFetchThread tripFetchThread = new TripFetchThread(hoursInt, query, (key, data) -> {
                trips.addAll(data);
                responseCount++;
                // Only the callback that brings responseCount up to requestCount updates the
                // total, draws the markers and closes the loading dialog.
                if (responseCount == requestCount) {
                    LogHelper.logDebug("Nhận response của request cuối cùng, tổng dữ liệu: " + trips.size());
                    tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(trips.size())));
                    showTrips(trips);
                    LoadingDialogHelper.hideLoading(activity14);
                }
            });
            tripFetchThread.start();
            hours -= baseHours;
            requestCount++;
        }
    }

    /**
     * The product is int arithmetic: 24 hours gives 86,400,000 ms, and it stays in int range only
     * up to 596 hours.
     */
    private long millisHoursAgo(int hours) {
        return System.currentTimeMillis() - hours * 60 * 60 * 1000;
    }

    @Override
    public void onSuccess(int key, HeatMapRequest.HeatMapResponse data) {
        if (data == null) {
            onLoadFailed(key, null);
            return;
        }
        if (data.points == null) {
            // A null point list becomes an empty one, so the total shows 0 and showTrips clears
            // the map.
            data.points = new ArrayList<>();
        }
        tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(data.points.size())));
        // The loading dialog is hidden whether or not drawing throws.
        try {
            showTrips(data.points);
            LoadingDialogHelper.hideLoading(activity14);
        } catch (Exception e) {
            LoadingDialogHelper.hideLoading(activity14);
        }
    }

    @Override
    public void onStart(int key) {

    }

    @Override
    public void onError(int key, Throwable t) {
        // Any request error closes the loading dialog and shows a generic error toast.
        LoadingDialogHelper.hideLoading(activity14);
        ToastUtil.showToastNoBackground(activity14, R.string.error_alert);
    }

    @Override
    public void onClick(View v) {
        // All buttons are reset first, and then only the tapped one gets the highlight colour and
        // white text.
        resetButtons();
        if (v instanceof Button) {
            Button button = (Button) v;
            button.setBackgroundResource(R.color.toolbar_header_color);
            button.setTextColor(Color.WHITE);
        }
        final int id = v.getId();
        Calendar cal = Calendar.getInstance();
        // Each time button maps to its span in hours; ids that match none of them change only the
        // button styling.
        if (id == R.id.heat_map_two_hour_btn) {
            loadTrips(2);
        } else if (id == R.id.heat_map_four_hour_btn) {
            loadTrips(4);
        } else if (id == R.id.heat_map_six_hour_btn) {
            loadTrips(6);
        } else if (id == R.id.heat_map_eight_hour_btn) {
            loadTrips(8);
        } else if (id == R.id.heat_map_twentyfour_hour_btn) {
            loadTrips(24);
        }
    }

    @Override
    public boolean onClusterClick(Cluster<HeatMapItem> cluster) {
        if (cluster == null) {
            return false;
        }
        ArrayList<LatLng> result = new ArrayList<>();
        for (ClusterItem clusterItem : cluster.getItems()) {
            result.add(clusterItem.getPosition());
        }
        MapCallbacks.fitBounds(activity14, map, result, null, true);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without a map, a failure toast is shown and no clustering or loading is set up.
        if (googleMap == null) {
            ToastUtil.showToastNoBackground(activity14, R.string.heatmap_load_map_fail);
            return;
        }
        map = googleMap;
        map.clear();
        final UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setMapToolbarEnabled(false);
        map.setOnMarkerClickListener(marker -> {
            if (vehicleMarker != null) vehicleMarker.showInfoWindow();
            return true;
        });
        map.setOnMapClickListener(latLng -> {
            if (vehicleMarker != null) vehicleMarker.showInfoWindow();
        });

        // The cluster manager reclusters when the camera goes idle and handles marker taps;
        // cluster taps come back to onClusterClick.
        clusterManager = new ClusterManager<>(activity14, map);
        clusterManager.setRenderer(new HeatMapClusterRenderer(activity14, map, clusterManager));
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);

        // Top padding is a medium item height plus eight dp, and bottom padding is thirty-six dp,
        // so map content and camera fits keep clear of the overlaid controls.
        int padding = activity14.getDimenPx(R.dimen.item_height_medium);
        int top = padding + activity14.getDimenPx(R.dimen.distance_eight_dp);
        int bot = activity14.getDimenPx(R.dimen.distance_thirty_six_dp);
        map.setPadding(0, top, 0, bot);

        // Starts at zoom 16 on the current location, then shows the vehicle marker and loads the
        // default two-hour span.
        MapCallbacks.moveCamera(map, AppContext.getInstance().currentLocation, 16);
        updateVehicleMarker();
        loadTrips(2);
    }
}
