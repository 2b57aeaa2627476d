/*
 * Lets a driver create a trip on a map screen: it finds the pickup location, turns it into an
 * address, lets the driver pick a dropoff through the address search screen, asks for a cost
 * estimate and sends a trip-creation request over the activity's TCP connection. initTrip builds a
 * Trip with a random id and chooses a mode object from the input's autoCreate flag. onViewAttached
 * then calls ensureLocation, which posts the retryLookup runnable; that runnable sends location
 * lookups whose AddressLookupCallback fills the pickup, places the marker, calls the mode's
 * onCleared hook and requests an estimate. submitTrip validates the trip, fills it and sends a
 * DriverInitTrip whose failed sends chain into counted relogins through RetryHandler. onTripSaved
 * stores the trip, uploads it and navigates on. The trip, the mode, the lookup attempt counter and
 * the map markers are state shared by all these steps.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.RouteData;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.general.ConfigProvider;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MessageRequestManager;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripRequestType;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.CostEstimateWidget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppContext;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseMapFragment;
import unnamed.BaseMessage;
import unnamed.NewTripMessage;
import unnamed.BlackBoxCommand;
import unnamed.ConfigEntry;
import unnamed.ConfirmTripMessage;
import unnamed.CommonUtils2;
import unnamed.DialogBuilder;
import unnamed.LoadingDialogHelper;
import unnamed.DirectionsRouteController;
import unnamed.DriverInitTrip;
import unnamed.TripSender;
import unnamed.TripUpload;
import unnamed.EstimateRequestBuilder;
import unnamed.EstimateTask;
import unnamed.LocationFinder;
import unnamed.LocationInfoMessage;
import unnamed.LogHelper;
import unnamed.BaseMapWidget;
import unnamed.ManualTripListener;
import unnamed.Packet;
import unnamed.ReloginRequest;
import unnamed.RequestCallback;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.Trip;
import unnamed.TripDao;

public class ManualTripFragment extends BaseMapFragment
        implements View.OnClickListener, BackPressListener, ManualTripListener, ConfigProvider {
    /**
     * Caps two things: the address lookups that retryLookup sends (attempts 0, 1 and 2) and the
     * relogin version at which RetryHandler gives up.
     */
    public static final int MAX_RETRY = 3;
    /**
     * onActivityResult only accepts search results that come back with this request code.
     */
    protected static final int SEARCH_ADDRESS_REQUEST = 100;

    protected ManualTripInput tripInput;
    protected FromAddressLayout fromAddressLayout;
    protected ToAddressLayout toAddressLayout;
    protected ExtendedTextView commentText;
    protected ManualTripMode tripMode;
    protected Trip trip;
    /**
     * Counts the lookups sent since the last startAddressLookup, which resets it to 0; retryLookup
     * passes the current value to sendLocation and then increments it.
     */
    protected int attemptCount = 0;

    /**
     * Answers retries of the init-trip request by sending a relogin, and chains each failed
     * relogin back into itself so the attempts are counted in the relogin's version.
     */
    private static class RetryHandler implements BaseMessage.DriverInitTripListener {
        private MainActivity activity;
        /**
         * Set to true by markReturned once the screen is left, after which every retry is
         * declined.
         */
        private boolean retrying = false;

        private RetryHandler(MainActivity act) {
            this.activity = act;
        }

        private void setRetrying(boolean retrying) {
            this.retrying = retrying;
        }

        @Override
        public boolean onRetry(BaseMessage message) {
            // Returning false declines the retry, so no relogin is sent for a screen that is no
            // longer shown.
            if (retrying) {
                LogHelper.logDebug("Retry Relogin driver init trip trên : " + activity.getCurrentFragment().getClass().getSimpleName());
                return false;
            }
            ReloginRequest relogin;
            // A relogin that failed comes back here with its version as the attempt count; for
            // example, version 3 with MAX_RETRY 3 ends the session with ERROR_RELOGIN_RETRY
            // instead of retrying.
            if (message instanceof ReloginRequest) {
                relogin = (ReloginRequest) message;
                if (relogin.version >= MAX_RETRY) {
                    activity.resetDialogs();
                    WorkedTranferData data = new WorkedTranferData();
                    data.listener = LoginFailureAction.ERROR_RELOGIN_RETRY;
                    data.message = activity.getString(R.string.manual_trip_relogin_when_init_trip);
                    activity.leaveAccount(data);
                    return false;
                }
                // Below the cap the same relogin object is reused, with its version moved up by
                // one (1 becomes 2), and the new number is shown in the reconnect text.
                ++relogin.version;
            } else {
                // The first retry of the original init-trip message starts a new relogin from the
                // current session.
                relogin = ReloginRequest.create(activity.getSession(), false);
            }
            relogin.compressed = true;
            // Registering this handler on the relogin is what routes that relogin's own failures
            // back into onRetry.
            relogin.setRetryListener(this);
            activity.getTcpConnection().sendAndShow(relogin, activity.getString(R.string.reconnect_relogin_number, relogin.version));
            return true;
        }
    }

    /**
     * Builds the fragment arguments.
     *
     * @param layoutId layout resource
     * @param input trip input
     * @return arguments bundle
     */
    protected static Bundle buildArguments(@LayoutRes int layoutId, @NonNull ManualTripInput input) {
        // The bundle holds the title and layout id, and the input under the key "ManualTripInput",
        // which onCreate reads back.
        Bundle bundle = BaseFragment.createArgsWithController(R.string.manual_trip_title, layoutId);
        bundle.putParcelable("ManualTripInput", input);
        return bundle;
    }

    /**
     * Uses the default layout; because buildArguments is protected, code that extends this class
     * can pass another layout.
     */
    public static ManualTripFragment newInstance(@NonNull ManualTripInput input) {
        ManualTripFragment fragment = new ManualTripFragment();
        fragment.setArguments(buildArguments(R.layout.manual_trip_layout, input));
        return fragment;
    }

    private void startRingtoneAlert(@RawRes int alertRes) {
        // Loops the given raw sound with vibration: no delay, then 3000 ms, for a duration of 3
        // seconds.
        new AlertHelper.AlertOptions().setDurationSeconds(3).
                setVibratePattern(new long[] {0, 3000}).
                setRingtoneResId(alertRes).setLooping(true).play(activity);
    }

    private void resetCostEstimate(@NonNull CostEstimateWidget costWidget) {
        // Puts the widget into its error state and makes a tap on it run the estimate request
        // again.
        costWidget.showError();
        costWidget.setOnClickListener(v -> requestCostEstimate());
    }

    @Override
    public void markReturned(BaseFragment target) {
        // After the screen is left, this stops relogin retries, detaches the map click listener
        // and removes any queued lookup, so that nothing keeps running for a screen that is gone.
        super.markReturned(target);
        if (driverInitHandler != null)
            driverInitHandler.setRetrying(true);
        if (activity.mapController.getGoogleMap() != null)
            activity.mapController.getGoogleMap().setOnMapClickListener(null);
        rootView.removeCallbacks(retryLookup);
    }

    @Override
    public void onViewAttached(View root) {
        super.onViewAttached(root);
        // ensureLocation reads trip.fromAddress, so initTrip must already have created the trip.
        ensureLocation();
    }

    @Override
    public void bindViews(View root) {
        fromAddressLayout = root.findViewById(R.id.ManualTripFragment_from_address_layout);
        // setupAddressPicker uses fromAddressLayout, so it has to run after the line above, and
        // tripMode must already be set by initTrip.
        tripMode.setupAddressPicker();
        toAddressLayout = root.findViewById(R.id.ManualTripFragment_to_layout);
        toAddressLayout.iconLayout.setVisibility(View.VISIBLE);
        // The search screen's answer comes back through onActivityResult with direction TO.
        toAddressLayout.setOnClickListener(v -> activity.getPresenter().openSearchAddress(SearchDirection.TO, trip.toAddress));
        commentText = root.findViewById(R.id.ManualTripFragment_comment_trip);
        root.findViewById(R.id.ManualTripFragment_layout_comment).
                setOnClickListener(v -> showCommentDialog());
        root.findViewById(R.id.ManualTripFragment_create_btn).setOnClickListener(this);
        root.findViewById(R.id.ManualTripFragment_back_btn).setOnClickListener(this);
        // findViewById returns null when the layout lacks this view; requestCostEstimate checks
        // for that.
        costEstimateWidget = root.findViewById(R.id.ManualTripFragment_cost_estimate);
    }

    @Override
    public ConfirmTripMessage.TripStatus getConfig() {
        // Reports this screen's trip status as MANUAL_TRIP.
        return ConfirmTripMessage.TripStatus.MANUAL_TRIP;
    }

    @Override
    public void initTrip(View root) {
        super.initTrip(root);
        LogHelper.logLabeledValue("initAbstractCreateTrip", tripInput);
        // Arguments may carry no input, so the device's current location is used as the starting
        // point instead.
        if (tripInput == null)
            // ensure input is initialized
            tripInput = new ManualTripInput(AppContext.getInstance().currentLocation);
        // The mode is chosen from autoCreate, and either mode's constructor then sets autoCreate
        // to false on the input.
        initTripMode();
        // prepare trip info
        trip = new Trip();
        // A random UUID becomes the trip id, which the create request and the upload also use.
        trip.tripId = UUID.randomUUID().toString();
        trip.estimateType = tripInput.estimateType;
        trip.fromAddress = new Address();
        // An invalid location in the input is replaced by the current location before the pickup
        // is seeded.
        if (CommonUtils2.isInvalidLatLng(tripInput.location))
            tripInput.location = AppContext.getInstance().currentLocation;
        trip.fromAddress.location = tripInput.location;
        initMapCallback();
        // Read once per initTrip; its enabled flag controls both the route controller and
        // requestCostEstimate, which reads it without a null check.
        tripSettings = AppSettings.getEstimateCostConfig();
        // The controller is built only once and is kept across later initTrip calls.
        if (routeHelper == null)
            routeHelper = new DirectionsRouteController(activity, tripSettings.enabled);
    }

    @Override
    protected void createMapCallbacks() {
        mapHandler = new ManualTripMapHandler(this);
    }

    protected void ensureLocation() {
        // With a known location the lookup starts at once; otherwise one location fix is
        // requested, and if none arrives the driver is told and the screen is left.
        if (trip.fromAddress.hasLocation())
            startAddressLookup();
        else
            new LocationFinder(activity , latLng -> {
                if (latLng != null) {
                    trip.fromAddress.location = latLng;
                    startAddressLookup();
                } else {
                    // can not get current location -> notify and close
                    ToastUtil.showToastNoBackground(activity, R.string.gps_network_not_get_location);
                    onBackPressed();
                }
            }).start();
    }

    protected DriverInitTrip buildCreateRequest() {
        DriverInitTrip request = new DriverInitTrip();
        // Copies the trip's pickup, dropoff and driver info into the request.
        request.driverPhone = trip.tripId;
        request.pickup = trip.fromAddress;
        request.dropoff = trip.toAddress;
        // With no dropoff chosen yet, an Address at 0,0 is sent, so the request's dropoff is never
        // null.
        if (request.dropoff == null) {
            request.dropoff = new Address();
            request.dropoff.location = new LatLng(0.0, 0.0);
        }
        // Converts server time from milliseconds to seconds, e.g. 12,345,678 ms becomes 12,345.
        request.createdAt = SessionPrefs.getServerTimeNow() / 1000;
        request.location = AppContext.getInstance().currentLocation;
        request.driverName = trip.driverInfo;
        return request;
    }

    protected boolean submitTrip() {
        // On failed validation this returns false before any loading is shown; after a send, the
        // loading is hidden by the request's onDone or by the send-failure callback.
        if (!validateTrip())
            return false;
        // show loading and send request
        LoadingDialogHelper.showLoading(activity);
        fillTripData();
        initDriverTrip();
        return true;
    }

    protected void onTripSaved(ConfigEntry payload) {
        // saveTrip returns -1L on failure; the app is then restarted and no upload or navigation
        // happens.
        if (TripDao.saveTrip(activity, trip, activity.getSession().id) == -1L) {
            // saving the trip failed
            ToastUtil.showToastNoBackground(activity, "Lỗi khi lưu trữ thông tin cuốc khách");
            activity.restartApp();
            return;
        }
        // The trip is marked successful and made the current booking before it is uploaded and the
        // next screen is shown.
        trip.setOption(DriverOption.MANUAL_TRIP_SUCCESS, true);
        activity.setCurrentBook(trip);
        uploadTrip();
        navigateAfterCreate(payload.priority);
    }

    /**
     * The created trip goes to the company's records (UPLOAD_WORKED_TRIP), priced by its estimate.
     */
    protected void uploadTrip() {
        TripUpload upload = new TripUpload(trip.tripId, activity.getSession().id);
        upload.status = trip.state;
        upload.setStartTime(trip.createdTime);
        upload.priceMethod = AppSettings.getInt("METHOD_OF_CALC_PRICE");
        if (trip.getEstimate() != null) {
            // Casting truncates, e.g. 1234.9 becomes 1234; the total equals the price. Without an
            // estimate these fields keep the TripUpload defaults.
            upload.distance = (int) trip.getEstimate().distance;
            upload.price = (int) trip.getEstimate().price;
            upload.totalPrice = upload.price;
        }
        TripSender.Params params = new TripSender.Params(upload);
        params.vehiclePlate = activity.getSession().vehiclePlate;
        params.companyId = activity.getSession().companyInfo.id;
        params.driverCode = activity.getSession().userName;
        // Sent with a null callback, so the result is not handled here.
        new TripSender(null).send(params);
    }

    protected void requestCostEstimate() {
        // Both addresses are needed, and each address change calls this again, so an estimate is
        // fetched once the second address is set.
        if (costEstimateWidget == null || !tripSettings.enabled || !trip.hasFromAddress() || !trip.hasToAddress())
            // no view or disabled => skip
            return;
        LoadingDialogHelper.showLoading(activity);
        EstimateRequestBuilder builder = new EstimateRequestBuilder().
                setFrom(trip.fromAddress.location).
                setTo(trip.toAddress.location).
                setCompanyId(activity.getSession().companyInfo.id).
                setVehicleTypeId(activity.getSession().vehicleType.id).
                setRequestType(0);
        new EstimateTask(new RequestCallback() {
            @Override
            public void onResult(final int errorCode, final Object payload) {
                LoadingDialogHelper.hideLoading(activity);
                // Loading is hidden first, so a result that arrives after the screen is left still
                // clears the dialog but changes nothing else.
                if (isReturned())
                    return;
                costEstimateWidget.setVisibility(View.VISIBLE);
                // A missing result leaves the widget in its error state, and a tap on it retries.
                if (payload == null) {
                    resetCostEstimate(costEstimateWidget);
                    return;
                }
                // A usable result removes the tap-to-retry listener set by resetCostEstimate.
                costEstimateWidget.setOnClickListener(null);
                costEstimateWidget.setHeaderText(R.string.widget_cost_estimate_sub_header_from_driver);
                RouteData driverRoute = (RouteData) payload;
                // A width of zero or less counts as a failed estimate; otherwise width is the base
                // for the price.
                if (driverRoute.width <= 0) {
                    resetCostEstimate(costEstimateWidget);
                    return;
                }
                Trip.EstimateSource sourceDriver = Trip.EstimateSource.DRIVER;
                Trip.Estimate estimate = new Trip.Estimate(2);
                estimate.distance = (float) driverRoute.distanceMeters;
                estimate.polyline = driverRoute.encodedPath;
                estimate.rawCost = -1;
                // With useDriverRate the width is taken as the price unchanged; otherwise
                // applyRate combines it with the configured factor.
                estimate.price = tripSettings.useDriverRate ? driverRoute.width
                        : estimate.applyRate(driverRoute.width, tripSettings.factor);
                trip.setEstimate(estimate);
                // Drawn from the trip's route points after setEstimate, so the route shown matches
                // the new estimate.
                routeHelper.drawRoute(trip.getRoutePoints());
                costEstimateWidget.showCost(estimate.price);
            }
        }).execute(0, builder);
    }

    protected void initTripMode() {
        LogHelper.logLabeledValue("initAbstractCreateTrip", tripInput);
        // True gives AutoCreateMode, which submits on its own once the pickup resolves; false
        // gives ManualTripMode, which waits for the create button.
        if (tripInput.autoCreate)
            this.tripMode = new AutoCreateMode();
        else
            this.tripMode = new ManualTripMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, or with no Address in them, are ignored; either direction replaces
        // the address, swaps the marker and requests a new estimate.
        if (requestCode == SEARCH_ADDRESS_REQUEST && data != null) { // handle address picker result
            Address target = data.getParcelableExtra("EXTRA_DATA");
            if (target != null) {
                SearchDirection mode = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                // update map with new address
                if (mode == SearchDirection.FROM) {
                    // pickup address selected
                    trip.fromAddress = target;
                    fromAddressLayout.setAddress(target.address);
                    // The old marker is removed first, so the map shows only one pickup marker.
                    if (pickupMarker != null)
                        pickupMarker.remove();
                    pickupMarker = activity.mapController.addStartMarker(trip.fromAddress.location);
                    requestCostEstimate();
                } else if (mode == SearchDirection.TO) {
                    // dropoff address selected
                    trip.toAddress = target;
                    toAddressLayout.setAddress(target.address);
                    if (dropoffMarker != null)
                        dropoffMarker.remove();
                    dropoffMarker = activity.mapController.addEndMarker(trip.toAddress.location);
                    requestCostEstimate();
                }
                // fit map to the selected points
                fitMapToMarkers();
            }
        }
    }

    protected void initMapCallback() {
        mapCallback = new ManualTripAckHandler(this);
    }

    protected void fillTripData() {
        // make sure to clean state
        trip.resetStatusCounters();
        trip.setNote(commentText.getText().toString().trim());
        trip.unitSource = NewTripMessage.UnitSource.GUEST_FROM_DRIVER;
        // Creation time comes from the device clock, while the create request uses server time.
        trip.createdTime = System.currentTimeMillis();
        trip.state = TripStateAction.WAIT_OPR_CONFIRM;
        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 2);
        // When the create button is used, onClick has just replaced the mode with ManualTripMode,
        // so this is true only when AutoCreateMode submits on its own.
        trip.setOption(DriverOption.AUTO_CREATE_TRIP, tripMode instanceof AutoCreateMode);
        trip.setEventFlag(TripRequestType.MANUAL_TRIP_CREATE, true);
    }

    protected boolean validateTrip() {
        // Operator connection is checked first; only the pickup is required, and a missing dropoff
        // is filled in by buildCreateRequest.
        if (!activity.checkOperatorConnected())
            return false;
        if (!trip.hasFromAddress()) {
            ToastUtil.showToastNoBackground(activity, R.string.manual_trip_alert_select_address);
            return false;
        }
        return true;
    }

    /**
     * Move the camera to show the pickup, dropoff and current point
     */
    private void fitMapToMarkers() {
        // Only valid points are collected, so the camera fits whichever of pickup, dropoff and
        // current location are known.
        if (trip == null)
            return;
        // collect valid points
        ArrayList<LatLng> points = new ArrayList<>();
        if (trip.fromAddress != null && !CommonUtils2.isInvalidLatLng(trip.fromAddress.location))
            points.add(trip.fromAddress.location);
        if (trip.toAddress != null && !CommonUtils2.isInvalidLatLng(trip.toAddress.location))
            points.add(trip.toAddress.location);
        if (!CommonUtils2.isInvalidLatLng(AppContext.getInstance().currentLocation))
            points.add(AppContext.getInstance().currentLocation);
        MapCallbacks.fitBounds(activity, activity.getGoogleMap(), points, null,true);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen also sends END to the black box when one is connected.
        activity.resetMain();
        if (activity.isBlackBoxConnected())
            activity.getBlackBox().dispatch(new BlackBoxCommand(BlackBoxCommand.CommandType.END));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The create button always switches to ManualTripMode, so confirmTrip goes straight to
        // submitTrip.
        if (id == R.id.ManualTripFragment_create_btn) {
            tripMode = new ManualTripMode();
            tripMode.confirmTrip();
        } else if (id == R.id.ManualTripFragment_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the input that buildArguments stored; initTrip covers the case where this is null.
        tripInput = getArguments().getParcelable("ManualTripInput");
    }

    public void moveCameraTo(GoogleMap map, LatLng latLng) {
        if (latLng == null)
            return;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapCallbacks.getDefaultZoom()));
    }

    public void startAddressLookup() {
        // Resets the counter and removes any queued run before posting, so at most one run from
        // this call is pending and it gets a fresh set of three attempts.
        attemptCount = 0;
        rootView.removeCallbacks(retryLookup);
        rootView.post(retryLookup);
    }

    protected void showInitFailDialog(DriverInitTrip request) {
        new DialogBuilder.Builder().setMessage(R.string.manual_trip_init_driver_trip_fail_when_not_connect)
                .setPositiveText(R.string.btn_retry)
                .setNegativeText(R.string.btn_dismiss)
                .setPositiveListener(v -> {
                    // Retry does nothing unless the operator is connected; if it is, the same
                    // request is counted down again with its listeners and callbacks.
                    if (!activity.checkOperatorConnected())
                        // retry only when connected
                        return;
                    pendingCall = activity.getTcpConnection().startCountdown(request);
                }).show(activity);
    }

    public void initDriverTrip() {
        DriverInitTrip request = buildCreateRequest();
        // Kept in driverInitHandler so that markReturned can stop its relogins.
        request.setRetryListener(driverInitHandler = new RetryHandler(activity));
        request.setAction(new BaseMessage.MessageAction() {
            @Override
            public boolean isCancelled() {
                // The request is treated as cancelled once this screen has been left.
                return isReturned();
            }

            @Override
            public void onDone(BaseMessage message) {
                LoadingDialogHelper.hideLoading(activity);
            }
        });
        request.setSendCallback((status, other) -> {
            // On a failed send, the loading and dialogs are cleared, the running countdown is
            // expired and the driver may retry from a dialog.
            if (status == Packet.SendStatus.SENT_FAIL) {
                LoadingDialogHelper.hideLoading(activity);
                activity.resetDialogs();
                if (pendingCall != null)
                    // expire the pending request
                    pendingCall.expire();
                showInitFailDialog(request);
            }
            return false;
        });
        // Kept so that a failed send can expire the countdown.
        pendingCall = activity.getTcpConnection().startCountdown(request);
    }

    @Override
    public synchronized void onResponse(Packet holder) {
        if (mapCallback != null)
            mapCallback.onResponse(holder);
    }

    protected void showCommentDialog() {
        View.OnClickListener positveClick = v -> {
            // Reads the chosen note from the tapped view's tag; a null tag gives the text "null".
            String comment = String.valueOf(v.getTag());
            commentText.setText(comment);
        };
        activity.showFragmentDialog(TripNoteFragment.newInstance(commentText.getText().toString(), positveClick));
    }

    protected void navigateAfterCreate(int code) {
        // autoAccept decides between the created-trip screen and its detail screen.
        if (AppSettings.getCostSettings().autoAccept)
            activity.getPresenter().showCreatedTrip(true);
        else
            activity.getPresenter().showCreatedTripDetail(true);
    }

    @Override
    public boolean handlesBackPress() {
        // Back presses are always handled here, by onBackPressed.
        return true;
    }

    /**
     * Default mode: the driver picks the pickup by search and submits with the button.
     */
    public class ManualTripMode {

        public ManualTripMode() {
            // Runs for both modes, because AutoCreateMode calls this constructor first.
            tripInput.autoCreate = false;
        }

        protected void confirmTrip() {
            submitTrip();
        }

        protected boolean resolveAddress(int errorCode) {
            // on the first failures retry with a slightly shifted location
            if (errorCode < 2) {
                fromAddressLayout.setAddress(R.string.manual_trip_not_get_address);
                trip.fromAddress.location = new LatLng(trip.fromAddress.location.latitude + 0.00005f, trip.fromAddress.location.longitude);
                rootView.post(retryLookup);
                return false;
            }
            // From errorCode 2 on, a label made from the coordinates is used, and true lets the
            // callback go on as if an address were found.
            trip.fromAddress.address = activity.getString(
                    R.string.manual_trip_location_name,
                    trip.fromAddress.location.latitude,
                    trip.fromAddress.location.longitude);
            return true;
        }

        /**
         * Nothing extra happens in manual mode once the pickup resolves.
         */
        protected void onCleared() {

        }

        protected void setupAddressPicker() {
            fromAddressLayout.locationText.setText(R.string.address_select_add);
            // Tapping the pickup opens address search with direction FROM.
            fromAddressLayout.setOnClickListener(v -> activity.getPresenter().openSearchAddress(SearchDirection.FROM, trip.fromAddress));
        }

    }

    public class AutoCreateMode extends ManualTripMode {

        /**
         * Clears any dialogs and plays the looping alert as soon as the mode is created.
         */
        public AutoCreateMode() {
            activity.resetDialogs();
            startRingtoneAlert(R.raw.staxi_ringtone);
        }

        @Override
        protected boolean resolveAddress(int attempt) {
            trip.fromAddress.address = activity.getString(R.string.manual_trip_location_name,
                    trip.fromAddress.location.latitude, trip.fromAddress.location.longitude);
            return true;
        }

        @Override
        protected void onCleared() {
            // Submits as soon as the pickup resolves, without waiting for the driver.
            submitTrip();
        }

        @Override
        protected void setupAddressPicker() {
            fromAddressLayout.locationText.setText(R.string.address_select_add);
            // Tapping the pickup starts a new lookup instead of opening search.
            fromAddressLayout.setOnClickListener(v -> {
                startAddressLookup();
            });
        }

    }

    /**
     * Gives the map widget this layout's header, footer, state, info and marker views.
     */
    public class ManualTripMapHandler extends BaseMapWidget {

        public ManualTripMapHandler(BaseMapFragment fragment) {
            super(fragment);
        }

        @Override
        public View getHeaderView(View root) {
            return root.findViewById(R.id.ManualTripFragment_layout_top);
        }

        @Override
        public View getFooterView(View root) {
            // In landscape there is no footer view.
            if (activity.isLandscape())
                return null;
            return root.findViewById(R.id.ManualTripFragment_footer_layout);
        }

        @Override
        public StateViewOnMapWidget getStateView(View root) {
            // Looked up once and cached in the fragment's field, with its navigation button
            // hidden.
            if (stateViewOnMap == null) {
                stateViewOnMap = root.findViewById(R.id.ManualTripFragment_state_view_on_map);
                stateViewOnMap.getNavigationButton().setVisibility(View.GONE);
            }
            return stateViewOnMap;
        }

        @Override
        public View getInfoView(View root) {
            return root.findViewById(R.id.ManualTripFragment_layout_top);
        }

        @Override
        public View getMarkerView(View root) {
            return root.findViewById(R.id.ManualTripFragment_layout_on_map);
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap map) {
            // With no route points or no route controller, the camera centres on the pickup;
            // otherwise the saved route is drawn.
            activity.mapController.clearMap();
            List<LatLng> routeList = trip.getRoutePoints();
            if (CommonUtils2.isEmptyList(routeList) || routeHelper == null)
                moveCameraTo(map, trip.fromAddress.location);
            else
                routeHelper.drawRoute(routeList);
            LoadingDialogHelper.hideLoading(activity);
        }

        @Override
        public void bindView(@NonNull View panel) {
            super.bindView(panel);
            // Starts a lookup if the pickup still has no address when the panel is bound.
            if (!trip.hasFromAddress())
                startAddressLookup();
        }

    }

    /**
     * Handles a lookup result: with a payload it becomes the pickup; without one the mode decides
     * whether to retry or fall back.
     */
    private class AddressLookupCallback implements RequestCallback {

        @Override
        public <T> void onResult(int errorCode, T payload) {
            LoadingDialogHelper.hideLoading(activity);
            if (payload == null) {
                if (!tripMode.resolveAddress(errorCode))
                    return;
            } else
                trip.fromAddress = (Address) payload;
            // Any queued lookup is removed, so a late run does not overwrite the resolved pickup.
            rootView.removeCallbacks(retryLookup);
            fromAddressLayout.setAddress(trip.fromAddress.address);
            activity.mapController.animateCameraTo(trip.fromAddress.location);
            if (pickupMarker != null)
                pickupMarker.remove();
            pickupMarker = activity.mapController.addStartMarker(trip.fromAddress.location);
            // The mode hook runs before the estimate request; in AutoCreateMode that hook submits
            // the trip.
            tripMode.onCleared();
            requestCostEstimate();
        }
    }

    /**
     * Runs only while the screen is attached, the pickup has no address and fewer than MAX_RETRY
     * lookups have been sent.
     */
    private Runnable retryLookup = new Runnable() {
        @Override
        public void run() {
            if (!isAdded())
                return;
            if (!trip.hasFromAddress() && attemptCount < MAX_RETRY) {
                LoadingDialogHelper.showLoading(activity, R.string.manual_trip_requesting_address);
                fromAddressLayout.setAddress(R.string.manual_trip_requesting_address);
                if (CommonUtils2.isInvalidLatLng(trip.fromAddress.location))
                    return;
                LocationInfoMessage message = new LocationInfoMessage(new AddressLookupCallback());
                // Sends the current count and then increments it, so the attempts are numbered 0,
                // 1 and 2, and a fourth run sends nothing.
                message.sendLocation(attemptCount++, trip.fromAddress.location);
            }
        }
    };

    /**
     * Starting options for the screen, passed in the fragment arguments as a Parcelable.
     */
    public static class ManualTripInput implements Parcelable {
        public boolean autoCreate;
        public int estimateType;
        public float surcharge;
        public LatLng location;

        public ManualTripInput(LatLng location) {
            autoCreate = false;
            this.location = location;
        }

        public boolean isAutoCreate() {
            return autoCreate;
        }

        public ManualTripInput withLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public ManualTripInput(boolean autoCreate, int estimateType, float surcharge, LatLng location) {
            this.autoCreate = autoCreate;
            this.estimateType = estimateType;
            this.surcharge = surcharge;
            this.location = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (byte, int, float, parcelable) must match the read order in the
            // Parcel constructor.
            dest.writeByte(this.autoCreate ? (byte) 1 : (byte) 0);
            dest.writeInt(this.estimateType);
            dest.writeFloat(this.surcharge);
            dest.writeParcelable(this.location, flags);
        }

        protected ManualTripInput(Parcel in) {
            // Any nonzero byte reads back as true.
            this.autoCreate = in.readByte() != 0;
            this.estimateType = in.readInt();
            this.surcharge = in.readFloat();
            this.location = in.readParcelable(LatLng.class.getClassLoader());
        }

        public static final Parcelable.Creator<ManualTripInput> CREATOR = new Parcelable.Creator<ManualTripInput>() {
            @Override
            public ManualTripInput createFromParcel(Parcel source) {
                return new ManualTripInput(source);
            }

            @Override
            public ManualTripInput[] newArray(int size) {
                return new ManualTripInput[size];
            }
        };
    }

    /**
     * Replaced rather than added to each time the pickup changes, so the map has one pickup
     * marker.
     */
    protected Marker pickupMarker;
    /**
     * Current selected Dropoff Address marker
     */
    protected Marker dropoffMarker;
    protected RetryHandler driverInitHandler;
    protected ManualTripAckHandler mapCallback;
    /**
     * The countdown returned by startCountdown for the create request, expired when a send fails.
     */
    protected MessageRequestManager.MessageTimer pendingCall;
    protected DirectionsRouteController routeHelper;
    protected StateViewOnMapWidget stateViewOnMap;
    protected CostEstimateWidget costEstimateWidget;
    /**
     * Set in initTrip; requestCostEstimate reads it, so it must not be called before initTrip.
     */
    private AppSettings.EstimateCostConfig tripSettings;
    private boolean completed;
}
