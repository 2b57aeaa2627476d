/*
 * Debug screen that turns the device's current location into a start address, lets the user pick
 * start and end addresses, and requests a directions-only route between them to draw on the map.
 * beforeInit builds a fresh Trip with a fixed default destination, and initViews then shows and
 * marks it, so the two must run in that order. requestAddress drives a retrying address lookup
 * whose answers arrive in onResult. submitDirections sends an estimate request whose path comes
 * back through DirectionResultCallback and is drawn by drawRoute. The handler, retryCount and
 * tripRequest.fromAddress are shared by the retry loop and onResult, which stops the loop once an
 * address arrives.
 */
package com.peltafen.zdebug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.RouteData;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.SettingItemView;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.BaseMapFragment;
import unnamed.CommonUtils;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.EstimateTask;
import unnamed.EstimateRequestBuilder;
import unnamed.LocationInfoMessage;
import unnamed.BaseMapWidget;
import unnamed.NewTripMessage;
import unnamed.R;
import unnamed.RequestCallback;
import unnamed.ToastUtil;
import unnamed.Trip;

public class CheckDirectionFragment extends BaseMapFragment
        implements GoogleMap.OnMapClickListener, RequestCallback, BackPressListener {
    /**
     * Request code checked in onActivityResult before an address search result is used.
     */
    private static final int REQUEST_SELECT_ADDRESS = 100;
    /**
     * The lookup loop sends at most 5 requests, 5000 ms apart, so an unanswered lookup gives up
     * after the fifth send.
     */
    public static final int MAX_RETRIES = 5;
    public static final int RETRY_DELAY_MS = 5000;
    protected MainActivity activity;
    protected FromAddressLayout fromLayout;
    private ToAddressLayout toLayout;
    protected Marker fromMarker, toMarker;
    /**
     * Trip under construction: created in beforeInit, then read by initViews, the search
     * listeners, onResult and submitDirections.
     */
    private Trip tripRequest;
    private Handler handler;
    private int retryCount = 0;
    private Polyline routePolyline;
    /**
     * Points of the drawn polyline. A directions result replaces them all, and the outer
     * onMapClick appends to them one at a time.
     */
    private List<LatLng> routePoints;
    private SettingItemView directionToggle;
    /**
     * Toggle state, set to true by initViews. When it is false, a failed directions request also
     * shows the configured KEY_SEARCH_DIRECTION value.
     */
    private boolean checked = false;

    public static CheckDirectionFragment newInstance() {
        CheckDirectionFragment mFragment = new CheckDirectionFragment();

        Bundle arguments = createArguments(0, R.string.zdebug_check_direction, R.layout.zdebug_check_direction_layout,
                -1, true, true);

        mFragment.setArguments(arguments);
        return mFragment;
    }

    /**
     * When checked, shows a checked icon in the positive colour; otherwise shows an empty box in
     * gray.
     */
    private void updateToggle(SettingItemView toggle) {

        if (checked) {
            toggle.setIconTint(ContextCompat.getColor(activity, R.color.positive_btn_bg));
            toggle.setIconRes(R.drawable.ic_checked);
        } else {
            toggle.setIconTint(ContextCompat.getColor(activity, R.color.gray_main));
            toggle.setIconRes(R.drawable.ic_check_box);
        }

    }


    @Override
    public void onBaseReady(BaseFragment f) {
        super.onBaseReady(f);
        if(activity.mapController.getGoogleMap() != null){
            activity.mapController.getGoogleMap().setOnMapClickListener(null);
        }
    }

    @Override
    protected void afterViewInit(View view) {
        super.afterViewInit(view);

        // Starts the start-address lookup at the current location once the views exist, because
        // the loop writes into fromLayout.
        requestAddress(AppContext.getInstance().currentLocation);
    }

    @Override
    public void initViews(View view) {
        fromLayout = view.findViewById(R.id.check_direction_from_address_layout);
        fromLayout.locationText.setText(R.string.address_select_add);
        // Each layout opens the search for its own side and passes the address that tripRequest
        // currently holds for that side.
        fromLayout.setOnClickListener(v -> activity.getPresenter().openSearch(SearchDirection.FROM, tripRequest.fromAddress));

        toLayout = view.findViewById(R.id.check_direction_to_layout);
        toLayout.iconLayout.setVisibility(View.VISIBLE);
        toLayout.setOnClickListener(v -> activity.getPresenter().openSearch(SearchDirection.TO, tripRequest.toAddress));
        // The default destination from beforeInit is shown and marked at once, so a start address
        // is all that submitDirections still needs.
        toLayout.setAddress(tripRequest.toAddress.address);
        toMarker = activity.mapController.addEndMarker(tripRequest.toAddress.location);

        view.findViewById(R.id.check_direction_create_btn).setOnClickListener(v -> submitDirections());
        view.findViewById(R.id.check_direction_back_btn).setOnClickListener(v -> onBackPressed());
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.full_transperent));
        activity.getMapView().setVisibility(View.GONE);

        directionToggle = view.findViewById(R.id.check_direction_of_binh_anh);
        directionToggle.setTag(NewTripMessage.DisplayMode.ADDRESS);

        directionToggle.setOnClickListener(v -> {
            checked = !checked;
            updateToggle(directionToggle);
        });
        // Starts checked, so a failure shows the plain message unless the user unticks the toggle.
        checked = true;
        updateToggle(directionToggle);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
        // A new Trip with a random id each time the view is built; its start address is filled in
        // later by the lookup.
        tripRequest = new Trip();
        tripRequest.tripId = UUID.randomUUID().toString();
        tripRequest.unitSource = NewTripMessage.UnitSource.USER;
        // 1 = CAR_CALC_FIX_PRICE
        tripRequest.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);

        // Clears the activity's map before this screen adds its own markers and route.
        activity.mapController.clearMap();

        routePoints = new ArrayList<>();

        tripRequest.toAddress = new Address();

        tripRequest.toAddress.address = "Hoàn Kiếm Lake, Hoàn Kiếm, Hanoi";
        tripRequest.toAddress.detail = "Hoàn Kiếm Lake";
        // Fixed default destination, so directions can be requested as soon as a start address is
        // known.
        tripRequest.toAddress.location = new LatLng(21.028855, 105.850712);

    }

    @Override
    protected void createMapCallbacks() {
        mapHandler = new CheckDirectionMapState(this);
    }

    /**
     * Map widget that supplies this layout's header, footer and state views and handles map load
     * and map taps.
     */
    private class CheckDirectionMapState extends BaseMapWidget implements GoogleMap.OnMapClickListener {
        private StateViewOnMapWidget stateView;

        public CheckDirectionMapState(BaseMapFragment base) {
            super(base);
        }

        @Override
        public View getFooterView(View viewRoot) {
            return viewRoot.findViewById(R.id.check_direction_footer_layout);
        }

        @Override
        public StateViewOnMapWidget getStateView(View viewRoot) {
            // Looked up lazily; the navigation button is hidden only on this first lookup.
            if (stateView == null) {
                stateView = viewRoot.findViewById(R.id.check_direction_state_view_on_map);

                stateView.getNavigationButton().setVisibility(View.GONE);
            }

            return stateView;
        }

        @Override
        public View getHeaderView(View viewRoot) {
            return viewRoot.findViewById(R.id.check_direction_layout_top);
        }

        @Override
        public View getInfoView(View viewRoot) {
            return null;
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap googleMap) {
            // Registers this widget as the tap handler, not the fragment's own onMapClick.
            googleMap.setOnMapClickListener(this);

            activity.mapController.initMap(googleMap);
            LoadingDialogHelper.hideLoading(activity);

            MapCallbacks.moveCamera(activity, AppContext.getInstance().currentLocation);
        }

        @Override
        public void onMapClick(LatLng latLng) {
            // A tap ignores the tapped point: it recentres on the device and reruns the
            // start-address lookup from the current location. When offline, it shows a toast and
            // stops.
            activity.mapController.moveToMyLocation();

            if (!activity.checkNetworkOrNotify()) {
                ToastUtil.showToastNoBackground(activity, R.string.no_network);
                return;
            }

            requestAddress(AppContext.getInstance().currentLocation);
        }

    }

    public void drawRoute(GoogleMap map) {
        // The first call creates the polyline; later calls keep it and only swap its points, so
        // there is a single route line.
        if (routePolyline == null) {
            PolylineOptions options = new PolylineOptions();
            options.addAll(routePoints);
            options.width(activity.getDimensionPixel(R.dimen.map_directions_width));
            options.color(ContextCompat.getColor(activity, R.color.tracking_polyline));
            routePolyline = map.addPolyline(options);
        } else {
            routePolyline.setPoints(routePoints);
        }
    }

    public void requestAddress(final LatLng latLng) {

        // Created on the first lookup and then reused, so removeCallbacksAndMessages can cancel a
        // loop started by an earlier call.
        if (handler == null) {
            handler = new Handler();
        }

        // Resets the attempt counter and discards any earlier start address before the new lookup
        // begins.
        retryCount = 0;
        tripRequest.fromAddress = null;

        // Cancels any pending retry from an earlier call, so only one loop is scheduled at a time.
        handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the loop once a start address is set, which onResult does on success.
                if (tripRequest.hasFromAddress()) {
                    return;
                }

                if (retryCount >= MAX_RETRIES) {
                    // Max retry
                    return;
                }

                LoadingDialogHelper.showLoading(activity, R.string.manual_trip_requesting_address);
                fromLayout.setAddress(R.string.manual_trip_requesting_address);

                // This fragment receives the answer in onResult, and the attempt number goes with
                // the request. The lookup always uses the latLng captured by this call, not later
                // changes to currentLocation.
                LocationInfoMessage locationInfo = new LocationInfoMessage(CheckDirectionFragment.this);
                retryCount++;
                locationInfo.sendLocation(retryCount, latLng);

                // Reschedules only while this fragment is the activity's current one, so leaving
                // the screen ends the loop. With no answer, requests go out at 0, 5, 10, 15 and 20
                // s, and the run at 25 s sees retryCount 5 and stops.
                if (activity.getCurrentFragment() instanceof CheckDirectionFragment) {
                    handler.postDelayed(this, RETRY_DELAY_MS);
                }
            }
        });
    }

    protected void submitDirections() {
        // Does nothing when checkOperatorConnected reports no connection.
        if (!activity.checkOperatorConnected()) {
            return;
        }

        if (tripRequest.fromAddress == null) {
            ToastUtil.showToastNoBackground(activity, "Yêu cầu chọn địa chỉ đi");
            return;
        }
        if (tripRequest.toAddress == null) {
            ToastUtil.showToastNoBackground(activity, "Yêu cầu chọn địa chỉ đến");
            return;
        }

        // Show loading
        LoadingDialogHelper.showLoading(activity);

        // Builds the request from both locations plus the session's company id and vehicle type
        // id.
        EstimateRequestBuilder builder = new EstimateRequestBuilder()
                .setFrom(tripRequest.fromAddress.location).setTo(tripRequest.toAddress.location)
                .setCompanyId(activity.getSession().profile.id)
                .setVehicleTypeId(activity.getSession().vehicleType.id)
                // 1 = ONLY_DIRECTION
                .setRequestType(1);
        // Request id 0 is passed through, and the result goes to DirectionResultCallback, not to
        // this fragment's onResult, which handles address lookups.
        new EstimateTask(new DirectionResultCallback()).execute(0, builder);
    }

    /**
     * Handles the directions response: it hides the loading dialog, then either shows a failure
     * toast or replaces the route points and redraws.
     */
    public class DirectionResultCallback implements RequestCallback {

        @Override
        public <T> void onResult(int id, T r) {
            LoadingDialogHelper.hideLoading(activity);

            if (r == null) {
                if (checked) {
                    ToastUtil.showToastNoBackground(activity, "Không lấy được dữ liệu");
                } else {
                    ToastUtil.showToastNoBackground(activity, CommonUtils.newBuilder("Không lấy được dữ liệu key:")
                            .append(AppSettings.getValue("KEY_SEARCH_DIRECTION")).toString());
                }
                return;
            }
            // A non-null result is cast to RouteData, and its path points replace any earlier
            // route, including points added by taps.
            RouteData r2 = (RouteData) r;

            routePoints = r2.getPathPoints();
            drawRoute(activity.mapController.getGoogleMap());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 100 and non-null data are handled; SOURCE_SEARCH decides
        // whether the start or the end address is replaced.
        if (requestCode == REQUEST_SELECT_ADDRESS && data != null) {
            final Address address = data.getParcelableExtra("EXTRA_DATA");

            if (address != null) {
                SearchDirection from = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");

                if (from == SearchDirection.FROM) {
                    tripRequest.fromAddress = address;
                    fromLayout.setAddress(address.address);
                    // The old marker is removed before the new one is added, so each side keeps a
                    // single marker.
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    fromMarker = activity.mapController.addStartMarker(tripRequest.fromAddress.location);

                } else if (from == SearchDirection.TO) {
                    tripRequest.toAddress = address;
                    toLayout.setAddress(address.address);
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    toMarker = activity.mapController.addEndMarker(tripRequest.toAddress.location);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Cancels the pending lookup so the retry runnable cannot touch fromLayout after its
            // view is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        LogHelper.logDebug("onMapClick " + latLng);
        routePoints.add(latLng);
        drawRoute(activity.mapController.getGoogleMap());
    }

    @Override
    public <T> void onResult(int id, T r) {
        LoadingDialogHelper.hideLoading(activity);

        // Null means the lookup failed; fromAddress stays unset, so a still-scheduled retry goes
        // ahead.
        if (r == null) {
            fromLayout.setAddress(R.string.manual_trip_alert_not_selected_address);
            return;
        }

        Address address = (Address) r;
        // Empty address text counts as no address and the loop keeps going. The nudge of 0.00005
        // degrees latitude, about 5.6 m north, only affects lookups started later, because a
        // running loop reuses its captured point.
        if (TextUtils.isEmpty(address.address)) {
            fromLayout.setAddress(R.string.manual_trip_not_get_address);

            // Nudge the location slightly so the next lookup may resolve an address
            AppContext.getInstance().currentLocation = new LatLng(AppContext.getInstance().currentLocation.latitude + 0.00005f, AppContext.getInstance().currentLocation.longitude);

        } else {
            // On success, stops the retry loop, stores the address, centres the camera on it and
            // replaces the start marker.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            tripRequest.fromAddress = address;
            fromLayout.setAddress(address.address);

            MapCallbacks.moveCamera(activity, tripRequest.fromAddress.location);

            if (fromMarker != null) {
                fromMarker.remove();
            }
            fromMarker = activity.mapController.addStartMarker(tripRequest.fromAddress.location);
        }
    }
}
