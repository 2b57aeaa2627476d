/*
 * Runs the in-progress passenger trip screen: beforeInit builds the helper controllers, picks a
 * TripViewStrategy from blackbox readiness, tracking type and settings, and picks a clock holder
 * from the trip kind; initViews then binds the views to them. Lifecycle, status, speed, tablet and
 * packet events go to the strategy, while network responses and failures go to tripMenu. The
 * finish button stays disabled until a minimum time has passed since a start timestamp kept in
 * shared preferences, which onExit resets to zero. The miss-trip and miss-car flows set trip
 * options so each one runs at most once per trip. Destination changes are stored on the trip and
 * saved through TripDao, and the advert controller is paused, held or resumed around dialogs and
 * address searches.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.peltafen.base.base.ExitEvent;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.TripBaseFragment;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.PingInfoBlackBox;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.R;

public class PassengerFragment
        extends TripBaseFragment
        implements BlackBoxController.SpeedListener {
    /**
     * Preference key for the millisecond timestamp that the finish-button delay counts from; zero
     * means no delay is pending.
     */
    protected static final String shareDelayTimerKey = "SHARE_DELAY_TIMER";

    protected static final int DEFAULT_MODE = 1;

    /**
     * Payment method the driver chose; it stays null until the selector dialog reports a pick, and
     * finishTrip checks it.
     */
    public PaymentMethod selectedItem;
    public TripMessageHandler tripMenu;

    public RateLimiter trackingTimer;

    public BaseHolder clockController;
    public RouteMapController locationHelper;
    protected DriverDoneController tripProgress;

    public PingInfoBlackBox pingInfoBox;
    protected TripViewStrategy tripViewStrategy;
    protected LocationRelay routeLayer;
    protected IconTextButton wrongTripButton;
    protected boolean isGuestFromDriver = false;
    protected FromAddressLayout fromAddressLayout;
    protected ToAddressLayout toAddressLayout;
    private DecimalFormat decimalFormat;

    /**
     * Both argument builders use the DOING state code and pass -1 for the slots they leave unset;
     * only the layout and the two flags vary.
     */
    protected static Bundle createLayoutArguments(@LayoutRes int layout, boolean useOldTrip, boolean isAllowedTrip) {
        return BaseFragment.createArguments(TripStateAction.DOING.getCode(), -1,
                layout, -1, useOldTrip, isAllowedTrip);
    }

    protected static Bundle createTripArguments(boolean useOldTrip, boolean isAllowedTrip) {
        // An allowed trip gets the layout with a map, and any other trip gets the plain clock
        // layout.
        if (isAllowedTrip) {
            return BaseFragment.createArguments(TripStateAction.DOING.getCode(), -1,
                    R.layout.trip_passenger_clock_has_map_layout, -1, useOldTrip, true);
        }
        return BaseFragment.createArguments(TripStateAction.DOING.getCode(), -1,
                R.layout.trip_passenger_clock_layout, -1, useOldTrip, false);
    }

    public static PassengerFragment newInstance(boolean useOldTrip, boolean isAllowedTrip) {
        PassengerFragment fragment = new PassengerFragment();
        Bundle args = createTripArguments(useOldTrip, isAllowedTrip);
        fragment.setArguments(args);
        return fragment;
    }

    public static long getShareDelayTimer() {
        // Returns 0 when nothing has been saved, which setupFinishButton treats as no pending
        // delay.
        SharedPreferences prefs = AppPreferences.getPreferences();
        return prefs.getLong(shareDelayTimerKey, 0L);
    }

    public static void saveShareDelayTimer(long timeMillis) {
        SharedPreferences prefs = AppPreferences.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(shareDelayTimerKey, timeMillis);
        editor.apply();
    }

    @Override
    public void onExit(ExitEvent event) {
        super.onExit(event);
        // Clearing the timestamp keeps a finished trip's start time from delaying the finish
        // button on the next trip.
        saveShareDelayTimer(0L);
    }

    @Override
    public void onStatusChanged(int status) {
        tripViewStrategy.onStatusChanged(status);
    }

    @Override
    public void onDataReceived(Object data) {
        tripViewStrategy.onDataReceived(data);
    }

    public void showDialog(BaseDialog dialog) {
        presentDialog(dialog, false);
    }

    @Override
    public void initViews(View parentView) {
        bindSale(R.id.PassengerFragment_sales);
        fromAddressLayout = bindFromAddress(parentView, R.id.PassengerFragment_from_layout);
        bindToAddress(parentView, R.id.PassengerFragment_to_layout);
        setupFinishButton(parentView);

        setupWrongTripButton(parentView, R.id.trip_finish_call_btn);
        clockController.onViewAttached(parentView);

        setupPingInfo(parentView);
        tripViewStrategy.initViews(parentView);
        setupElectronicContact(parentView);
    }

    public void finishTrip() {
        // Nothing happens when no advert controller exists; the same null check guards every
        // advert call in this class.
        if (mainActivity.getAdvertController() != null) {
            mainActivity.getAdvertController().finish();
        }
        // With a choice of payment methods the driver picks one first, and the pick finishes.
        if (selectedItem == null && PaymentMethods.getPaymentMethods(mainActivity).size() > 1) {
            // The dialog callback sets selectedItem and calls finishTrip again, which then goes
            // past this check to the strategy.
            showOperatorSelector();
            return;
        }
        tripViewStrategy.onFinish();
    }

    public void goToNextScreen() {
        trip.showOnMap(mainActivity.mapController, AppContext.getInstance().currentLocation);
    }

    public void setupFinishButton(View parentView) {
        // The timestamp is saved only when a minimum time is configured and this fragment follows
        // another screen; otherwise the saved value stays as it is.
        long minimumFinishTime = AppSettings.getInt("MIN_FINISH_ABLE_TIME");
        if (minimumFinishTime > 0) {
            if (isNextFragment) {
                saveShareDelayTimer(System.currentTimeMillis());
            }
        }
        IconTextButton finishButton = parentView.findViewById(R.id.trip_finish_btn);

        // Until the delayed task runs, the button is gray and a tap only shows a toast.
        finishButton.setBackgroundResource(R.drawable.btn_gray_bkg);
        finishButton.setOnClickListener(view -> ToastUtil.showToastNoBackground(mainActivity,
                R.string.PassengerFragment_finish_alert));

        // The finish button only becomes active once the minimum finish time has passed.
        long remainingTime = getShareDelayTimer() + minimumFinishTime - System.currentTimeMillis();
        // Example with a minimum of 60000 ms and a timestamp of 1000000: at time 1020000 the delay
        // is 1000000 + 60000 - 1020000 = 40000 ms. A zero timestamp gives a negative value, and a
        // timestamp later than now gives more than the minimum; both clamp to 0, so the button is
        // enabled at once.
        if (remainingTime < 0 || remainingTime > minimumFinishTime) {
            remainingTime = 0;
        }

        // The task is posted on the root view, so it runs on the UI thread after the delay and
        // swaps in the real finish action and background.
        getRootView().postDelayed(() -> {
            finishButton.setClickable(true);
            finishButton.setOnClickListener(view -> finishTrip());
            finishButton.setBackgroundResource(R.drawable.btn_passenger_finish_bkg);
        }, remainingTime);
    }

    protected void handleMissTripResult(String id) {
        // Called for event 60 in onValueChanged; the relogin status on the trip decides which
        // alert shows, and any other status shows nothing.
        switch (trip.reloginStatus) {
            case MISS_TRIP:
                showMissTripAlert(id, R.string.trip_finsh_misstrip_success);
                break;
            case WRONG_USER:
                showMissCarAlert(R.string.trip_finsh_wrong_user_alert);
                break;
            default:
                break;
        }
    }

    protected void sendCaughtUserNotice() {
        // The option is set only when the send succeeds, so a failed send leaves it clear and the
        // next CONNECTED pair result tries again.
        if (trip.isOptionEnabled(DriverOption.SENT_CAUGHT_USER)) {
            return;
        }
        // Distance from the current position to the pickup location, narrowed to float for the
        // message.
        float distanceForMeter =
                (float) AppContext.getInstance().getDistance(trip.fromAddress.location);
        TcpMessage message = new CaughtUserMessage(trip.bookId,
                distanceForMeter,
                AppContext.getInstance().currentLocation);

        message.setOnSentListener((status, packet) -> {
            if (status == Packet.SendStatus.SENT_SUCCESS) {
                trip.setOption(DriverOption.SENT_CAUGHT_USER, true);
            }
            return false;
        });
        mainActivity.sendTcpMessageNoCheck(message);
    }

    @Override
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);
        mainActivity.updateTitle();
        // Trips from this source skip the miss-car and miss-trip flows and hide the wrong-trip
        // button.
        isGuestFromDriver = (trip.unitSource == NewTripMessage.UnitSource.GUEST_FROM_DRIVER);
        trip.attach(mainActivity);

        // Relogin is marked on the TCP connection only while the network is up.
        if (BlackboxStatusManager.isNetworkConnected()) {
            mainActivity.getTcpConnection().markRelogin();
        }
        locationHelper = new RouteMapController(this);
        // tripMenu is created here, so onResponse and onFailure drop packets that arrive before
        // this point.
        initController();
        initTripProgress();

        if (isNextFragment) {
            ToastUtil.showToastNoBackground(mainActivity, R.string.relogin_operator_catched);
        }

        // The start time is set only if it is not yet positive, so when the screen is rebuilt for
        // the same trip the original start time is kept.
        if (trip.getRateTable().startTime <= 0) {
            trip.getRateTable().startTime = System.currentTimeMillis();
            LogHelper.logDebug("Thời gian bắt đầu cuốc khách: " + CommonUtils2.formatDateTimeSeconds(trip.getRateTable().startTime));
        }

        // The strategy choice reads the trip's tracking type, so a trip without a meter gets one
        // for the choice only; the meter kept is made by the strategy the screen uses, which it
        // reports to.
        TripFareMeter meter = trip.getFareMeter();
        new TripViewStrategy(this).getFareMeter();
        initTripStrategy();
        trip.setFareMeter(meter);
        tripViewStrategy.getFareMeter();

        // The tracking bucket is stamped with the current time, so the limiter starts counting
        // from screen setup.
        trackingTimer = new RateLimiter();
        trackingTimer.putBucket(TrackingTimer.AUTO_UPDATE_TRACKING_TIMER, new RateLimiter.RateLimitBucket(System.currentTimeMillis()));
        startTripRecording();
        // initViews calls clockController and tripViewStrategy, so both must be assigned here
        // before the views are bound.
        initClockController();
    }

    protected void showOperatorSelector() {
        List<PaymentMethod> source = PaymentMethods.getPaymentMethods(mainActivity);
        // A null or single-entry list means there is nothing to choose, so the pending state on
        // tripMenu is cleared and no dialog shows.
        if (source == null || source.size() == 1) {
            getTripMenu().clearPending();
            return;
        }
        mainActivity.showAppDialog(new PaymentMethodDialog(mainActivity, source,
                operator -> {
                    selectedItem = operator;
                    tripMenu.clearPending();
                    finishTrip();
                }));
    }

    @Override
    protected void initMapPresenter() {
        mapView = new TripFinishMapPresenter(this);
    }

    public void initTripProgress() {
        tripProgress = new DriverDoneController(this.mainActivity);
    }

    @Override
    protected void initMapHandler() {
        mapView = new TripFinishMapHandler(this);
    }

    public void initController() {
        tripMenu = new TripMessageHandler(this);
    }

    /**
     * Synchronized with the other network callbacks; tablet messages are dropped once the fragment
     * has returned.
     */
    @Override
    public synchronized void onEvent(TabletMessage event) {
        if (isReturned()) {
            return;
        }
        tripViewStrategy.onTabletMessage(event);
    }

    protected void updateToAddressHint() {
        // Shows the trip's destination text, or a placeholder string when the address is empty.
        if (!trip.toAddress.isAddressEmpty()) {
            toAddressLayout.setAddress(trip.toAddress.address);
        } else {
            toAddressLayout.setAddress(R.string.trip_finish_to_address_subheader);
        }
    }

    public void attachPaymentType() {
        getPaymentType().attach(this);
    }

    public void showMissCarAlert(@StringRes int message) {
        if (isGuestFromDriver) {
            return;
        }

        // The option is set before the dialog shows, so the alert, vibration and view hiding
        // happen once per trip.
        if (!trip.isOptionEnabled(DriverOption.USER_MISS_CAR)) {
            trip.setOption(DriverOption.USER_MISS_CAR, true);
            showDialog(new ConfirmDialog(mainActivity, message));

            MainHelpers.notifyWithVibration(mainActivity, MessageType.MISS_CAR);

            hideCallLayout();
            hideView(R.id.PassengerFragment_sales);
        }
    }

    /**
     * willGoBack true resumes the advert after showing the dialog; false holds it.
     */
    public void presentDialog(BaseDialog dialog, boolean willGoBack) {
        mainActivity.showAppDialog(dialog);
        if (mainActivity.getAdvertController() != null) {
            if (willGoBack) {
                mainActivity.getAdvertController().resume();
            } else {
                mainActivity.getAdvertController().hold();
            }
        }
    }

    public void setupElectronicContact(View parentView) {
        final View electronicContact = parentView.findViewById(
                R.id.PassengerFragment_electronic_contact);
        // The view is absent from some layouts, and the method then does nothing.
        if (electronicContact == null) {
            return;
        }
        if (!AppSettings.getVerifyCatchUserConfig().isContact) {
            electronicContact.setVisibility(View.GONE);
        } else {
            electronicContact.setVisibility(View.VISIBLE);
            electronicContact.setOnClickListener(view -> {
                // The web link is filled from a string resource with the device id, the current
                // time, the book id, the driver code and the admin domain.
                String link = getString(R.string.passenger_electronic_contact_link,
                        UiUtils.getDeviceId(getContext()),
                        System.currentTimeMillis(),
                        trip.bookId,
                        trip.getDriverInfo().code,
                        DebugUtils.getAdminDomain()
                );
                ActivityNavigator.openWebView(mainActivity,
                        mainActivity.getString(R.string.passenger_electronic_contact), link);
            });
        }
    }

    public void setupPingInfo(View parentView) {
        bindFixedPrice(R.id.PassengerFragment_ping_info);
    }

    @Override
    public String formatPrice(float price) {
        // Zero and negative prices show as "0" without using the formatter.
        if (price <= 0) {
            return "0";
        }
        if (decimalFormat == null) {
            decimalFormat = CommonUtils2.numberFormat();
        }
        // Prices are shown in thousands: 25000 is formatted as 25. formatAmount shares the same
        // lazily built formatter but does not scale.
        price = price / 1000f;
        return decimalFormat.format(price);
    }

    public void endTrip() {
        if (mainActivity.getAdvertController() != null) {
            mainActivity.getAdvertController().finish();
        }
        // Clears the trip and then sets the presenter idle.
        mainActivity.clearTrip();
        mainActivity.getPresenter().setIdle(true);
    }

    protected void setupWrongTripButton(View parentView, @IdRes int layoutId) {
        View wrongTripLayout = parentView.findViewById(layoutId);
        if (wrongTripLayout == null) {
            return;
        }
        // The view found under this id is cast to IconTextButton, so the id must point to that
        // widget type.
        wrongTripButton = (IconTextButton) wrongTripLayout;
        if (isGuestFromDriver) {
            wrongTripButton.setVisibility(View.GONE);
        } else if (trip.isOptionEnabled(DriverOption.DO_MISS_TRIP)) {
            wrongTripButton.setVisibility(View.GONE);
        } else {
            wrongTripButton.setOnClickListener((view) -> {
                // The advert is paused while the confirm dialog is open; only the negative choice
                // resumes it here.
                if (mainActivity.getAdvertController() != null) {
                    mainActivity.getAdvertController().pause();
                }
                new DialogBuilder.Builder()
                    .setMessage(R.string.trip_confirm_wrong_trip_alert)
                        .setNegativeListener((view2) -> {
                            if (mainActivity.getAdvertController() != null) {
                                mainActivity.getAdvertController().resume();
                            }
                        })
                        .setPositiveListener((view1) -> {
                            // The positive choice only sends the miss-trip request; the result
                            // comes back later as event 60 and goes through handleMissTripResult.
                            tripMenu.sendMissTrip();
                        })
                    .show(mainActivity);

            });
            wrongTripButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setDestination(Address selectedAddress) {
        LoadingDialogHelper.hideLoading(mainActivity);
        // With no selection, the route requester's current end point is used as the destination.
        if (selectedAddress == null) {
            selectedAddress = new Address();
            selectedAddress.address = locationHelper.getRouteRequester().getEndPoint().address;
            selectedAddress.location = locationHelper.getRouteRequester().getEndPoint().location;
        }
        // An empty address only changes the label to "no address"; trip.toAddress and the stored
        // record keep their old values.
        if (selectedAddress.isAddressEmpty()) {
            toAddressLayout.setAddress(R.string.no_address);
        } else {
            trip.toAddress = selectedAddress;
            updateToAddressHint();
            TripDao.updateToAddress(mainActivity, selectedAddress.address, selectedAddress.location);
        }
    }

    @Override
    public synchronized void onFailure(int actionCode, Packet request) {
        // Responses that arrive before beforeInit creates tripMenu are dropped.
        if (tripMenu != null) {
            tripMenu.onFailure(actionCode, request);
        }
    }

    public void dispatchTripEvent(Packet source) {
        // dispatchUiEvent forwards to the same strategy method, so both routes are handled alike.
        tripViewStrategy.onPacket(source);
    }

    public void showMissTripAlert(String reason, @StringRes int message) {
        // With FINISH_BOOK_WHEN_MISS set, the main screen is reset at once and nothing is
        // recorded; otherwise the miss trip is recorded and the advert resumes.
        if (AppSettings.getBoolean("FINISH_BOOK_WHEN_MISS")) {
            ToastUtil.showToastNoBackground(mainActivity, message);
            mainActivity.resetMain();
        } else {
            recordMissTrip(reason, message, true);
        }
    }

    public void recordMissTrip(String reason, @StringRes int message, boolean willGoBack) {
        // Skipped for guest trips, for an empty or null reason, and when a miss trip is already
        // recorded.
        if (isGuestFromDriver || TextUtils.isEmpty(reason)) {
            return;
        }
        if (trip.isOptionEnabled(DriverOption.DO_MISS_TRIP)) {
            return;
        }

        presentDialog(new ConfirmDialog(mainActivity, message), true);
        // The DAO is called before bookId is reassigned, so it receives the old book id next to
        // the new id given as reason.
        TripDao.setTripIdAndClearBookId(mainActivity, reason, trip.bookId);
        // From here on the reason string serves as the trip's book id, including for the advert
        // stop in onDestroy.
        trip.bookId = reason;
        trip.note = "";
        trip.setOption(DriverOption.DO_MISS_TRIP, true);

        hideCallLayout();
        hideView(R.id.PassengerFragment_sales);
    }

    public void dispatchUiEvent(Packet source) {
        tripViewStrategy.onPacket(source);
    }

    @Override
    public boolean accept(int speed, Location lastSavedLocation) {
        // Speed and the saved location are not used; the map is always moved to the app's current
        // location, and the listener always accepts.
        locationHelper.notifyPositionChanged(AppContext.getInstance().currentLocation);
        return true;
    }

    public void handleActionResult(int actionCode, Object data) {
        // Code 1 creates the relay the first time and sends the destination location; codes 3 and
        // 4 pass data to the clock holder; code 2 and any other code only hide the loading dialog.
        if (actionCode == 1) {
            if (routeLayer == null) {
                routeLayer = new LocationRelay(this);
            }
            routeLayer.sendLocation(trip.toAddress.location);
        } else if (actionCode == 2) {
            LoadingDialogHelper.hideLoading(mainActivity);
        } else if (actionCode == 3) {
            clockController.onDataChanged(data);
        } else if (actionCode == 4) {
            clockController.onDataBound(data);
        } else {
            LoadingDialogHelper.hideLoading(mainActivity);
        }
    }

    @Override
    public synchronized <T> void onValueChanged(int event, T data) {
        // For event 60 the data's string form is used as the id; event 1013 data must be a LatLng,
        // or the cast throws; other events are ignored.
        if (event == 60) {
            String id = data.toString();
            handleMissTripResult(id);
        } else if (event == 1012) {
            ConfirmDialog dialog = new ConfirmDialog(mainActivity, R.string.runable_mode_notice_offline_mode);
            mainActivity.showAppDialog(dialog);
        }
        else if (event == 1013) {
            locationHelper.refreshOverlayAt((LatLng) data);
        }
    }

    @Override
    @CallSuper
    public void onPairResult(int state, int subState) {
        // The subState is compared against the ordinal of NetworkInfo.State.CONNECTED, and the
        // notice is sent before the superclass handles the result.
        if (subState == NetworkInfo.State.CONNECTED.ordinal()) {
            sendCaughtUserNotice();
        }
        super.onPairResult(state, subState);
    }

    public void onAddressSelected(Address address) {
        // Unlike setDestination, this path turns off auto destination, so the driver's pick is not
        // replaced by the route end point.
        trip.toAddress = address;
        updateToAddressHint();
        TripDao.updateToAddress(mainActivity, address.address, address.location);
        locationHelper.getRouteRequester().autoDestination = false;
        // The map object receives the address only if it implements AddressListener.
        if (mapView instanceof AddressListener) {
            ((AddressListener) mapView).onAddressSelected(address);
        }
    }

    @Override
    protected PriceLayout bindFixedPrice(int layoutId) {
        // The ping box is looked up on the root view rather than a passed-in parent, and the
        // method returns null to its caller.
        pingInfoBox = getRootView().findViewById(layoutId);
        tripViewStrategy.bindPingInfo(layoutId);
        return null;
    }

    @Override
    public ToAddressLayout bindToAddress(View activityView, @IdRes int layoutId) {
        // The address is made non-null here so that updateToAddressHint and openToAddressSearch
        // can read it later.
        if (trip.toAddress == null) {
            trip.toAddress = new Address();
        }
        toAddressLayout = super.bindToAddress(activityView, layoutId);
        toAddressLayout.getEndIcon().setVisibility(View.VISIBLE);
        toAddressLayout.setVisibility(View.VISIBLE);
        toAddressLayout.setOnClickListener(view -> {
            openToAddressSearch();
        });
        toAddressLayout.iconLayout.setVisibility(View.VISIBLE);
        return toAddressLayout;
    }

    protected void openToAddressSearch() {
        // The advert is paused while the search screen is open; onActivityResult resumes it.
        mainActivity.getPresenter().openSearchAddress(SearchDirection.TO, trip.toAddress);
        if (mainActivity.getAdvertController() != null) {
            mainActivity.getAdvertController().pause();
        }
    }

    @Override
    public void onSizeChanged(int clientWidth, int clientHeight) {
        super.onSizeChanged(clientWidth, clientHeight);
    }

    public String formatAmount(float amount) {
        if (decimalFormat == null) {
            decimalFormat = CommonUtils2.numberFormat();
        }
        return decimalFormat.format(amount);
    }

    public DriverDoneController getTripProgress() {
        return tripProgress;
    }

    public TripMessageHandler getTripMenu() {
        return tripMenu;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Request 100 resumes the advert even when no address comes back.
                if (mainActivity.getAdvertController() != null) {
                    mainActivity.getAdvertController().resume();
                }
                Address returnedAddress = null;
                if (data != null) {
                    returnedAddress = data.getParcelableExtra("EXTRA_DATA");
                }
                // Only an Address under EXTRA_DATA whose SOURCE_SEARCH direction is TO is applied;
                // other results are ignored.
                if (returnedAddress != null) {
                    SearchDirection direction = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                    if (direction == SearchDirection.TO) {
                        onAddressSelected(returnedAddress);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The advert is stopped with the current book id, which recordMissTrip may have replaced
        // since it started.
        if (mainActivity != null && mainActivity.getAdvertController() != null) {
            mainActivity.getAdvertController().stop(trip.bookId);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The strategy resumes before the superclass; onStop runs in the reverse order, stopping
        // the strategy last.
        tripViewStrategy.onResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        tripViewStrategy.onStop();
    }

    public PaymentLayoutType getPaymentType() {
        int fragmentIndex = AppSettings.getInt("PAYMENT_TYPE_LAYOUT");
        // Out-of-range settings fall back to the first layout type.
        if (fragmentIndex < 0 || fragmentIndex > 2) {
            fragmentIndex = 0;
        }
        // Settings 0 to 2 pick the enum value by ordinal; for example, 5 or -1 picks the first
        // value.
        return PaymentLayoutType.values()[fragmentIndex];
    }

    protected void hideCallLayout() {
        // wrongTripButton stays null when the layout lacks the button, so there is nothing to
        // hide.
        if (wrongTripButton != null) {
            wrongTripButton.setVisibility(View.GONE);
        }
    }

    protected void startTripRecording() {
        // Recording starts only when a controller exists and adverts are enabled in settings,
        // keyed on the current book id.
        if (mainActivity.getAdvertController() != null && AppSettings.getAdvertisementConfig().isEnableAdvert) {
            mainActivity.getAdvertController().start(trip.bookId);
        }
    }

    protected void initClockController() {
        AppSettings.EstimateCostConfig estimateCost = AppSettings.getEstimateCostConfig();
        // A fixed trip always gets the manual holder, even when estimate cost is enabled.
        if (trip.isFixedTrip()) {
            clockController = new ManualClockHolder(this);
        } else if (estimateCost.enabled) {
            clockController = new EstimateClockHolder(this, estimateCost);
        } else {
            clockController = new BaseHolder(this);
        }
    }

    protected void initTripStrategy() {
        // Without a ready blackbox the base strategy is used; the two-way types pick a back-way
        // strategy when the profile enables it, with the operator-confirmed variant chosen by a
        // boolean resource; every other tracking type is one-way.
        if (mainActivity.isBlackBoxReady()) {
            if (mainActivity.getQuotationConfig().getTrackingType() == TrackingType.CLOCK_TWO_WAY ||
                    mainActivity.getQuotationConfig().getTrackingType() == TrackingType.TAXI_TWO_WAY) {
                if (AppSettings.getProfile().enableBackWay) {
                    if (mainActivity.getBooleanRes(R.bool.CONFIRM_BACK_WAY_WITH_OPERATOR)) {
                        tripViewStrategy = new OperatorBackWayStrategy(this);
                    } else {
                        tripViewStrategy = new BackWayStrategy(this);
                    }
                } else {
                    tripViewStrategy = new TwoWayTripStrategy(this);
                }
            } else {
                tripViewStrategy = new OneWayTripStrategy(this);
            }
        } else {
            tripViewStrategy = new TripViewStrategy(this);
        }
        LogHelper.logDebug("PassengerFragment giao diện hiện thị: " + tripViewStrategy.getClass().getSimpleName());
    }

    public boolean isClockActive() {
        // Only valid after beforeInit has created the clock holder.
        return clockController.isRunning();
    }

    @Override
    public synchronized void onResponse(Packet response) {
        // Synchronized like onFailure and onEvent, so network callbacks on this fragment run one
        // at a time.
        if (tripMenu != null) {
            tripMenu.onResponse(response);
        }
    }

    @Override
    public void onPluginStateChanged(int oldStateCode, int newStateCode) {
        super.onPluginStateChanged(oldStateCode, newStateCode);
    }

    @Override
    public void onSpeedChanged(int speed) {
        tripViewStrategy.onSpeedChanged(speed);
    }

    // Hooks for the finish screen.
    protected TripFinishMapPresenter emptyViewHandler;

    protected void onFragmentViewCreated(View view) {
    }

    public void onViewReady(View view) {
    }

    public void onPostViewCreated(View view) {
    }

    public void onBlackboxStateChanged(int state) {
        // Blackbox state changes go to the view strategy through onStatusChanged.
        onStatusChanged(state);
    }

    public void onBlackboxAction(int action, int state) {
    }

    protected void createTripPresenter() {
    }

    // Route requests follow the estimate-cost setting.
    public boolean getDirectionsOptions() {
        return AppSettings.getEstimateCostConfig().enabled;
    }

    /**
     * The map was cleared and the trip markers put back: the route is requested again.
     */
    public void onMapPrepared() {
        locationHelper.requestRoute();
    }
}
