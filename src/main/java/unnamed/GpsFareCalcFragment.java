/*
 * Debug screen that builds a manual trip and then replays its estimated route as simulated GPS
 * fixes, so fare calculation by position can be exercised. beforeInit creates the working trip in
 * tempTrip. When the map loads and the views bind, locationRetryTask resolves the pickup address
 * from the device position. Search results set the pickup and dropoff, and estimateCost stores the
 * estimate and route on tempTrip. The create button validates the trip and sends a
 * driver-init-trip request over the TCP connection. When onResponse receives the acknowledgement,
 * the trip is saved and startGpsTestRun feeds the route points to the trip manager one by one,
 * timed through delayTime and lastLocation.
 */
package unnamed;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.RouteData;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripRequestType;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.MessageRequestManager.MessageTimer;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.CostEstimateWidget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.ToAddressLayout;
import com.peltafen.zdebug.DebugFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.UUID;

public class
GpsFareCalcFragment extends BaseFragment implements BackPressListener {
    /**
     * Request code that onActivityResult accepts for address search results.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 100;
    /**
     * Cap on address lookups sent since the last updateFromLocation call.
     */
    private static final int MAX_ATTEMPTS = 3;

    private FromAddressLayout fromAddressLayout;
    private CostEstimateWidget costEstimateWidget;
    private ToAddressLayout toAddressLayout;
    private ExtendedTextView commentText;
    private Trip tempTrip;
    private Marker toMarker, fromMarker;

    private final int retryLimit = 3;
    private int retryCount = 0;
    /**
     * Wait in milliseconds before the next simulated fix. It starts at 3000 and is recomputed from
     * the distance to the next route point.
     */
    private int delayTime = 3000;
    private StateViewOnMapWidget stateViewOnMap;
    private DirectionsRouteController tripPathDrawer;
    /**
     * Read once in beforeInit. Its maxAllowVelocity sets the pace of the GPS replay.
     */
    private AppSettings.ConfigData maxVelocityConfig;
    /**
     * The previous simulated fix. Each new fix takes its time from this one.
     */
    private Location lastLocation;
    /**
     * Countdown returned by startCountdown for the latest send. A failed send expires it before
     * the retry dialog appears.
     */
    private MessageTimer pendingRequest;

    public static GpsFareCalcFragment newInstance() {
        GpsFareCalcFragment fragment = new GpsFareCalcFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_calc_money_by_gps, R.layout.zdebug_calc_gps_fragment));
        return fragment;
    }

    /**
     * Gives BaseMapWidget this layout's header, footer, marker and state views, and turns map taps
     * into a fresh pickup lookup.
     */
    private class ManualTripMapCallbacks extends BaseMapWidget implements GoogleMap.OnMapClickListener {
        public ManualTripMapCallbacks(BaseFragment baseFragment) {
            super(baseFragment);
        }

        @Override
        public View getFooterView(View view) {
            return view.findViewById(R.id.ManualTripFragment_footer_layout);
        }

        @Override
        public StateViewOnMapWidget getStateView(View view) {
            // Looked up once and cached in the outer field, so the navigation button is hidden
            // only on that first lookup.
            if (stateViewOnMap == null) {
                stateViewOnMap = view.findViewById(R.id.ManualTripFragment_state_view_on_map);
                stateViewOnMap.getNavigationButton().setVisibility(View.GONE);
            }
            return stateViewOnMap;
        }

        @Override
        public View getHeaderView(View view) {
            return view.findViewById(R.id.ManualTripFragment_layout_top);
        }

        @Override
        public View getMarkerView(View view) {
            return view.findViewById(R.id.ManualTripFragment_layout_on_map);
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap googleMap) {
            // The click listener is registered and the map controller set up before the loading
            // dialog is hidden and the camera moved. moveCameraTo falls back to a one-off location
            // search when no current location is known.
            googleMap.setOnMapClickListener(this);
            activity.mapController.initMap(googleMap);
            LoadingDialogHelper.hideLoading(activity);
            moveCameraTo(googleMap, AppContext.getInstance().currentLocation);
        }

        @Override
        public void bindView(@NonNull View view) {
            super.bindView(view);
            // Skipped once a pickup exists, so rebinding does not overwrite an address that was
            // already resolved or chosen.
            if (!tempTrip.hasFromAddress()) {
                updateFromLocation(AppContext.getInstance().currentLocation);
            }
        }

        @Override
        public void onMapClick(LatLng latLng) {
            // The tapped point is not used. Each tap recentres on the device location and resolves
            // the pickup again from there, but only when the network is available.
            activity.mapController.animateCameraTo(AppContext.getInstance().currentLocation);
            if (!activity.checkNetworkOrNotify()) {
                ToastUtil.showToastNoBackground(activity, R.string.no_network);
                return;
            }
            tempTrip.fromAddress.clear();
            updateFromLocation(AppContext.getInstance().currentLocation);
        }
    }

    /**
     * A known point only moves the camera. With no point, LocationFinder runs once, and its result
     * both moves the camera and becomes the pickup. A failed search shows a toast.
     */
    private void moveCameraTo(GoogleMap map, LatLng latLng) {
        if (latLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapCallbacks.getDefaultZoom()));
            return;
        }

        new LocationFinder(activity, latLng1 -> {
            if (latLng1 != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng1, MapCallbacks.getDefaultZoom()));
                updateFromLocation(latLng1);
            } else {
                ToastUtil.showToastNoBackground(activity, R.string.gps_network_not_get_location);
            }
        })
                .start();
    }

    // Sets the pickup point and restarts the address lookup for it.
    private void updateFromLocation(LatLng latLng) {
        if (CommonUtils2.isInvalidLatLng(latLng)) {
            return;
        }
        tempTrip.fromAddress.location = new LatLng(latLng.latitude, latLng.longitude);
        // Each new point gets a fresh three attempts. Removing the queued task before posting
        // keeps a single lookup chain running.
        retryCount = 0;
        rootView.removeCallbacks(locationRetryTask);
        rootView.post(locationRetryTask);
    }

    @Override
    protected void afterViewInit(View view) {
        super.afterViewInit(view);
        updateFromLocation(AppContext.getInstance().currentLocation);
    }


    // Resolves the pickup address; on an empty result the current point is shifted slightly and tried again.
    private final Runnable locationRetryTask = new Runnable() {
        @Override
        public void run() {
            // The task is posted to rootView and can run after the fragment is detached.
            if (!isAdded()) {
                return;
            }
            // Stops once a pickup address exists or three requests have gone out since the last
            // updateFromLocation.
            if (tempTrip.hasFromAddress() || retryCount >= MAX_ATTEMPTS) {
                return;
            }
            LoadingDialogHelper.showLoading(activity, R.string.manual_trip_requesting_address);
            fromAddressLayout.setAddress(R.string.manual_trip_requesting_address);

            // Without a valid point nothing is sent and retryCount does not advance.
            if (CommonUtils2.isInvalidLatLng(tempTrip.fromAddress.location)) {
                return;
            }

            // Captured so the nudge in the callback starts from the point that was actually sent,
            // even though fromAddress is replaced before then.
            final LatLng sentLocation = tempTrip.fromAddress.location;
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public <T> void onResult(int action, T arg) {
                    LoadingDialogHelper.hideLoading(activity);
                    // A null result ends the chain, because nothing is posted again.
                    if (arg == null) {
                        fromAddressLayout.setAddress(R.string.manual_trip_alert_not_selected_address);
                        return;
                    }

                    // The returned Address replaces the local one, including its location.
                    tempTrip.fromAddress = (Address) arg;
                    if (TextUtils.isEmpty(tempTrip.fromAddress.address)) {
                        fromAddressLayout.setAddress(R.string.manual_trip_not_get_address);

                        LatLng latLng = sentLocation;
                        // The shifted point becomes the pickup point, so the next lookup sends the
                        // nudged latitude.
                        double addLat = (latLng.latitude + 0.000049999998736893757);
                        tempTrip.fromAddress.location = new LatLng(addLat, latLng.longitude);
                        // Example: a first send at latitude 10.0 that returns no text leads to a
                        // send at about 10.00005, then at 10.0001. On the next run retryCount is
                        // 3, so the chain stops.
                        rootView.post(locationRetryTask);
                        return;
                    }

                    // On success any retry still queued is dropped.
                    rootView.removeCallbacks(locationRetryTask);
                    fromAddressLayout.setAddress(tempTrip.fromAddress.address);
                    activity.mapController.animateCameraTo(tempTrip.fromAddress.location);
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    // The old marker is removed first, so only one pickup marker stays on the map.
                    fromMarker = activity.mapController.addStartMarker(tempTrip.fromAddress.location);
                    // The estimate runs only if a dropoff has also been chosen.
                    estimateCost();
                }
            };
            LocationInfoMessage locationInfoRequest = new LocationInfoMessage(requestCallback);
            // Incremented before sending, so the first request carries 1 and the third carries 3.
            retryCount++;
            locationInfoRequest.sendLocation(retryCount, tempTrip.fromAddress.location);
        }
    };

    /**
     * Retry sends the same request object with its callbacks again, but only while the operator
     * connection is up. Dismiss only closes the dialog.
     */
    private void showInitTripFailDialog(final DriverInitTrip request) {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder()
                .setMessage(R.string.manual_trip_init_driver_trip_fail_when_not_connect)
                .setPositiveText(R.string.btn_retry)
                .setNegativeText(R.string.btn_dismiss)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!activity.checkOperatorConnected()) {
                            return;
                        }
                        pendingRequest = activity.getTcpConnection().startCountdown(request);
                    }
                });
        dialogBuilder.show(activity);
    }

    private void submitDriverInitTrip() {
        final DriverInitTrip buildResult = buildTripRequest();
        // Relogin retries for this request go through ReloginRetryCallback.
        buildResult.setRetryListener(new ReloginRetryCallback(activity));
        buildResult.setAction(new BaseMessage.MessageAction() {

            @Override
            public boolean isCancelled() {
                // Once the fragment has been returned, the request reports itself cancelled.
                return isReturned();
            }

            @Override
            public void onDone(BaseMessage baseMessage) {
                LoadingDialogHelper.hideLoading(activity);
            }
        });
        // Only SENT_FAIL is handled. The loading dialog and other dialogs are cleared, and the
        // retry dialog offers to resend the same request.
        buildResult.setSendCallback((sendStatus, packet) -> {
            if (sendStatus == Packet.SendStatus.SENT_FAIL) {
                LoadingDialogHelper.hideLoading(activity);
                activity.dismissDialogs();
                if (pendingRequest != null) {
                    pendingRequest.expire();
                }
                showInitTripFailDialog(buildResult);
            }
            return false;
        });
        pendingRequest = activity.getTcpConnection().startCountdown(buildResult);
    }

    /**
     * Retries a failed message by sending relogin requests, counting them in the request's version
     * field, and signs the driver out after too many.
     */
    private static class ReloginRetryCallback implements BaseMessage.DriverInitTripListener {
        private boolean isRetrying = false;
        private MainActivity mainActivity;

        private ReloginRetryCallback(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        private void setRetrying(boolean z) {
            isRetrying = z;
        }

        @Override
        public boolean onRetry(BaseMessage baseMessage) {
            // isRetrying changes only through setRetrying. While it is true, every retry is
            // declined and logged.
            if (isRetrying) {
                LogHelper.logDebug("Retry Relogin driver init trip trên : " + mainActivity.getCurrentFragment().getClass().getSimpleName());
                return false;
            }
            ReloginRequest reloginRequest;
            // A relogin retrying itself raises its version by one. Example: a retry arriving with
            // version 2 is resent as 3, and a later retry with version 3 signs the driver out with
            // a relogin error message.
            if (baseMessage instanceof ReloginRequest) {
                reloginRequest = (ReloginRequest) baseMessage;
                int i = reloginRequest.version;
                if (i >= 3) {
                    mainActivity.dismissDialogs();
                    WorkedTranferData workedTranferData = new WorkedTranferData();
                    workedTranferData.listener = LoginFailureAction.ERROR_RELOGIN_RETRY;
                    workedTranferData.message = mainActivity.getString(R.string.manual_trip_relogin_when_init_trip);
                    mainActivity.leaveAccount(workedTranferData);
                    return false;
                }
                reloginRequest.version = i + 1;
            } else {
                // Any other message, such as the init-trip request, starts a new relogin from the
                // current session.
                reloginRequest = ReloginRequest.create(mainActivity.getSession(), false);
            }
            reloginRequest.compressed = true;
            // Registering this callback on the relogin sends that request's own retries back into
            // onRetry, which is what counts versions.
            reloginRequest.setRetryListener(this);
            mainActivity.getTcpConnection().sendAndShow(reloginRequest, mainActivity.getString(R.string.reconnect_relogin_number, reloginRequest.version));
            return true;
        }
    }

    /**
     * Copies tempTrip into the request: tripId goes to driverPhone, the note to driverName, and
     * the current device location is attached.
     */
    private DriverInitTrip buildTripRequest() {
        DriverInitTrip driverInitTrip = new DriverInitTrip();
        NewTripMessage newTripMessage = tempTrip;

        driverInitTrip.driverPhone = newTripMessage.tripId;
        driverInitTrip.pickup = newTripMessage.fromAddress;
        driverInitTrip.dropoff = newTripMessage.toAddress;

        // A missing dropoff becomes an empty Address at (0,0), so the request always carries a
        // dropoff.
        if (driverInitTrip.dropoff == null) {
            driverInitTrip.dropoff = new Address();
            driverInitTrip.dropoff.location = new LatLng(0,0);
        }

        // Integer division drops the last three digits, so 123456 becomes 123.
        driverInitTrip.createdAt = SessionPrefs.getServerTimeNow() / 1000;
        driverInitTrip.location = AppContext.getInstance().currentLocation;
        driverInitTrip.driverName = tempTrip.note;
        return driverInitTrip;
    }

    /**
     * Returns false without sending when validation fails. Otherwise the loading dialog stays up
     * until the request finishes or fails.
     */
    private boolean createManualTrip() {
        if (!validateTrip()) {
            return false;
        }

        LoadingDialogHelper.showLoading(activity);
        prepareTripForCreate();
        submitDriverInitTrip();
        return true;
    }

    /**
     * Runs after the server acknowledges the trip. A failed save (-1) restarts the app instead of
     * starting the replay.
     */
    private void onTripStored() {
        if (TripDao.saveTrip(activity, tempTrip, activity.getSession().id) == -1) {
            // khong luu duoc trip moi, thong bao va restart lai app.
            ToastUtil.showToastNoBackground(activity, "Lỗi khi lưu trữ thông tin cuốc khách");
            activity.restartApp();
            return;
        }

        LogHelper.logDebug("ManualTripFragment autoStart = false; ;mTempTrip.blackBoxBookId==" + tempTrip.blackboxBookId);
        // The trip is flagged as a successful manual trip and made the current book before the GPS
        // replay begins.
        tempTrip.setOption(DriverOption.MANUAL_TRIP_SUCCESS, true);
        activity.setCurrentBook(tempTrip);
        activity.getPresenter().setManualTripStarted(true);
        startGpsTestRun();
    }

    // Feeds the estimated route points to the trip manager as mock GPS fixes.
    private void startGpsTestRun() {
        // The no-argument Handler uses the looper of the calling thread, so each tick runs there.
        final Handler handler = new Handler();
        // Points are removed from this list as they are fed, so its size is the number of fixes
        // left.
        final List<LatLng> routePoints = tempTrip.getRoutePoints();
        ToastUtil.showToastNoBackground(activity, "Bắt đầu tính tiền theo GPS, danh sách lộ trình " + routePoints.size());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switching to TripWaitFragment stops the replay and drops any queued tick.
                if (!(activity.getCurrentFragment() instanceof TripWaitFragment)) {
                    activity.getTripManager().refresh();
                    // Without an active current book no fix is sent, but the loop keeps polling at
                    // the same delay while points remain.
                    if (activity.getCurrentBook() != null && activity.getCurrentBook().isActiveBook() && routePoints.size() > 0) {
                        LatLng latLng = routePoints.remove(0);
                        int elapsedTime = delayTime;
                        LatLng nextPoint = null;
                        if (!routePoints.isEmpty()) {
                            nextPoint = routePoints.get(0);
                        }

                        if (nextPoint != null) {
                            // The wait is distance divided by (maxAllowVelocity minus 10), plus
                            // one, in seconds. Example: 100 m with maxAllowVelocity 20 gives
                            // 100/10 + 1 = 11 s, so delayTime is 11000.
                            delayTime = (int) Math.floor((SphericalGeometry.distanceMeters(latLng, nextPoint) / (maxVelocityConfig.maxAllowVelocity - 10) + 1.0D) * 1000.0D);
                            LogHelper.logDebug("ZDebug CalcGpsFragment: lat=" + latLng.latitude + ";long=" + latLng.longitude + "; maxAllowVelocity = " + maxVelocityConfig.maxAllowVelocity + "; DELAY_TIME = " + delayTime);
                        } else {
                            // After the final point the loop waits 3000 ms and then reports the
                            // run as finished.
                            delayTime = 3000;
                        }

                        LocationProvider locationProvider = LocationProvider.MOBILE;
                        Location location = new Location("MOBILE");
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                        // Each fix reports a constant speed of 10 with accuracy 0, whatever the
                        // spacing of the route.
                        location.setSpeed(10);
                        location.setAccuracy(0);
                        // Fix times are chained from the previous fix plus the delay that just
                        // elapsed, so the spacing between fixes matches the wait before this tick.
                        // Only the first fix uses wall-clock time.
                        location.setTime(lastLocation == null ? System.currentTimeMillis() : lastLocation.getTime() + elapsedTime);
                        lastLocation = new Location(location);
                        activity.getTripManager().onLocationChanged(location);
                    }
                    // An empty list ends the run and tells the presenter the GPS test is done.
                    if (routePoints.size() > 0) {
                        handler.postDelayed(this, delayTime);
                    } else {
                        ToastUtil.showTopToast(activity, "kết thúc chạy test tính tiền theo vị trí gps");
                        activity.getPresenter().setGpsTestDone(true);
                    }
                } else {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }, delayTime);
    }

    /**
     * Puts the widget in its error state and makes a tap run the estimate again.
     */
    private void bindEstimateWidget(@NonNull CostEstimateWidget estimateWidget) {
        estimateWidget.showError();
        estimateWidget.setOnClickListener(view -> estimateCost());
    }

    /**
     * Runs only when both addresses are set, so it is a no-op until the dropoff is chosen.
     */
    private void estimateCost() {
        if (tempTrip.hasFromAddress() && tempTrip.hasToAddress()) {
            LoadingDialogHelper.showLoading(activity);
            EstimateRequestBuilder estimateRequest = new EstimateRequestBuilder()
                    .setFrom(tempTrip.fromAddress.location)
                    .setTo(tempTrip.toAddress.location)
                    .setCompanyId(activity.getSession().companyInfo.id)
                    .setVehicleTypeId(activity.getSession().vehicleType.id)
                    .setRequestType(0);

            new EstimateTask(new RequestCallback() {
                @Override
                public void onResult(int successNumber, Object result) {
                    LoadingDialogHelper.hideLoading(activity);
                    // No widget changes once the fragment has been returned. The loading dialog is
                    // still hidden first.
                    if (isReturned()) {
                        return;
                    }
                    costEstimateWidget.setVisibility(View.VISIBLE);
                    // A null result leaves the widget in its error state with tap-to-retry.
                    if (result == null) {
                        bindEstimateWidget(costEstimateWidget);
                        return;
                    }

                    // Clears the retry click listener left by an earlier failed attempt.
                    costEstimateWidget.setOnClickListener(null);
                    costEstimateWidget.setHeaderText(R.string.widget_cost_estimate_sub_header_from_driver);

                    RouteData routeData = (RouteData) result;
                    Trip.Estimate tripEstimate = new Trip.Estimate(2);
                    tripEstimate.distance = (float) routeData.distanceMeters;
                    tripEstimate.polyline = routeData.encodedPath;
                    tripEstimate.rawCost = -1;
                    // rawCost is set to -1, and the price comes from applyRate on the route's
                    // width value with 0 as the second argument.
                    tripEstimate.price = tripEstimate.applyRate(routeData.width, 0);

                    // The estimate set here is what onCreateClicked later requires, together with
                    // non-empty route points.
                    tempTrip.setEstimate(tripEstimate);

                    tripPathDrawer.drawRoute(tempTrip.getRoutePoints());

                    costEstimateWidget.showCost(tripEstimate.price);
                }
            }).execute(0, estimateRequest);
        }
    }

    /**
     * Checks run in order: pickup, dropoff, then estimate and route points. Each failure shows its
     * own toast and stops.
     */
    private void onCreateClicked() {
        if (!tempTrip.hasFromAddress()) {
            ToastUtil.showToastNoBackground(activity, "Vui lòng chọn địa chỉ đón");
            return;
        }

        if (!tempTrip.hasToAddress()) {
            ToastUtil.showToastNoBackground(activity, "Vui lòng chọn địa chỉ đến");
            return;
        }

        if (tempTrip == null || tempTrip.getEstimate() == null || CommonUtils2.isEmptyList(tempTrip.getRoutePoints())) {
            ToastUtil.showToastNoBackground(activity, "Không có dữ liệu ước lượng");
            return;
        }

        createManualTrip();
    }

    /**
     * Fills the fields the server request and the local trip need: trimmed note, guest-from-driver
     * source, creation time, waiting-for-operator-confirmation state, calc type 2, auto-create off
     * and the manual-create event flag.
     */
    private void prepareTripForCreate() {
        tempTrip.resetStatusCounters();
        tempTrip.note = commentText.getText().toString().trim();
        tempTrip.unitSource = NewTripMessage.UnitSource.GUEST_FROM_DRIVER;
        tempTrip.createdTime = System.currentTimeMillis();
        tempTrip.state = TripStateAction.WAIT_OPR_CONFIRM;
        tempTrip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 2);
        tempTrip.setOption(DriverOption.AUTO_CREATE_TRIP, false);
        tempTrip.setEventFlag(TripRequestType.MANUAL_TRIP_CREATE, true);
    }

    private boolean validateTrip() {
        // With no operator connection the request is not sent.
        if (!activity.checkOperatorConnected()) {
            return false;
        }

        if (!tempTrip.hasFromAddress()) {
            ToastUtil.showToastNoBackground(activity, R.string.manual_trip_alert_select_address);
            return false;
        }

        return true;
    }

    @Override
    public void initViews(View view) {
        fromAddressLayout = view.findViewById(R.id.ManualTripFragment_from_address_layout);
        fromAddressLayout.locationText.setText(R.string.address_select_add);
        // Each search opens with the current address of its side, so the user starts from the
        // present choice.
        fromAddressLayout.setOnClickListener(view1 -> activity.getPresenter().openSearch(SearchDirection.FROM, tempTrip.fromAddress));

        toAddressLayout = view.findViewById(R.id.ManualTripFragment_to_layout);
        toAddressLayout.iconLayout.setVisibility(View.VISIBLE);
        toAddressLayout.setOnClickListener(view1 -> activity.getPresenter().openSearch(SearchDirection.TO, tempTrip.toAddress));

        commentText = view.findViewById(R.id.ManualTripFragment_comment_trip);
        // The comment field is hidden, so the note read in prepareTripForCreate comes from a view
        // the user cannot see.
        view.findViewById(R.id.ManualTripFragment_layout_comment).setVisibility(View.GONE);

        view.findViewById(R.id.ManualTripFragment_create_btn).setOnClickListener(view1 -> onCreateClicked());
        view.findViewById(R.id.ManualTripFragment_back_btn).setOnClickListener(view1 -> onBackPressed());

        costEstimateWidget = view.findViewById(R.id.ManualTripFragment_cost_estimate);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity.setToolbarVisibility(View.GONE);

        maxVelocityConfig = AppSettings.getConfigData();

        // A new trip with a random id and an empty pickup is created before any view callback.
        // updateFromLocation writes into fromAddress.location, so fromAddress must already exist.
        tempTrip = new Trip();
        tempTrip.tripId = UUID.randomUUID().toString();
        tempTrip.fromAddress = new Address();

        // The route drawer is created once and reused if beforeInit runs again.
        if (tripPathDrawer == null) {
            tripPathDrawer = new DirectionsRouteController(activity, true);
        }
    }

    @Override
    protected void initMapHandler() {
        mapView = new ManualTripMapCallbacks(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only search results are handled. A result without an Address is ignored. The direction
        // extra decides whether pickup or dropoff is replaced, and either one triggers a new
        // estimate.
        if (requestCode == REQUEST_SEARCH_ADDRESS) {
            Address outAddress = intent.getParcelableExtra("EXTRA_DATA");
            if (outAddress != null) {
                SearchDirection direction = (SearchDirection) intent.getSerializableExtra("SOURCE_SEARCH");
                if (direction == SearchDirection.FROM) {
                    tempTrip.fromAddress = outAddress;
                    fromAddressLayout.setAddress(tempTrip.fromAddress.address);
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    fromMarker = activity.mapController.addStartMarker(tempTrip.fromAddress.location);
                    estimateCost();
                } else if (direction == SearchDirection.TO) {
                    tempTrip.toAddress = outAddress;
                    toAddressLayout.setAddress(tempTrip.toAddress.address);
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    toMarker = activity.mapController.addEndMarker(tempTrip.toAddress.location);
                    estimateCost();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the debug menu, and handlesBackPress claims every back press.
        activity.replaceFragment(DebugFragment.newInstance());
    }

    @Override
    public boolean handlesBackPress() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public synchronized void onResponse(Packet response) {
        if (response.messageType == MessageType.ACK_DRIVER_INIT_TRIP) {
            onZdebugConfigReceived(response);
        }
    }

    private void onZdebugConfigReceived(Packet packet) {
        ConfigEntry configEntry = (ConfigEntry) packet.getRawMessage();
        // An enabled entry means the trip was accepted. Otherwise a dialog shows the server label,
        // or a default failure message when the label is empty, with an option to restart the app.
        if (configEntry.enabled) {
            onTripStored();
        } else {
            String labelString = configEntry.label;
            if (TextUtils.isEmpty(labelString)) {
                labelString = activity.getString(R.string.manual_trip_create_fail);
            }

            new DialogBuilder.Builder()
                    .setMessage(labelString)
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.restartApp();
                        }
                    })
                    .setNegativeText(R.string.btn_cancel)
                    .show(activity);
        }
    }
}
