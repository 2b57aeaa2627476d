/*
 * Runs the passenger-facing trip finish screen. It fills in the driver, car, fee, postage and
 * wait-time views and opens a fare breakdown panel. It chooses the trip strategy and clock
 * controller from blackbox readiness, tracking type, fixed-trip status and the estimate-cost
 * setting. Blackbox state and action events show or dismiss a connection alert, stop the trip
 * strategy, and send a device-event message; a successful send sets or clears the
 * TURN_OFF_BLACKBOX option. setupPingInfo must bind the fee layout before the wait-time button,
 * because coloring the button also paints that layout.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.image.RoundedImageView;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.Locale;

public class PassengerTripFinishFragment extends PassengerFragment implements TripFinishCallback, MapCallbacks.MapListener {
    public View finishInfoLayout;
    protected IconTextButton waitTimeButton;
    protected View tripFeeLayoutView;
    public ExtendedTextView tripFeeValue;
    protected ImageView saleOffIcon;
    /**
     * Id of the not-connected alert from handleBlackboxConnection. It stays -1 until that alert is
     * first shown, and later dismissals use it.
     */
    protected int bluetoothAlertId = -1;

    /**
     * finishInfoLayout is bound only by showFinishInfo, and this is reached only from the click
     * listener that showFinishInfo installs.
     */
    private void hideFinishInfoLayout() {
        finishInfoLayout.setVisibility(View.GONE);
    }

    public static PassengerTripFinishFragment newInstance(boolean useOldTrip, boolean isAllowedTrip) {
        PassengerTripFinishFragment fragment = new PassengerTripFinishFragment();
        fragment.setArguments(PassengerFragment.createLayoutArguments(R.layout.PassengerFragment_layout, useOldTrip, isAllowedTrip));
        return fragment;
    }

    /**
     * While waitCounting is true (wait time is being counted), the button offers the finish label and both the
     * button and the fee layout turn orange. Otherwise both use the GPS wait color. The two views
     * always share one color, so tripFeeLayoutView must already be bound.
     */
    private void updateWaitTimeButton(boolean waitCounting) {
        if (waitCounting) {
            this.waitTimeButton.setText(R.string.passenger_btn_finish_calc_wait_time);
            this.waitTimeButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.orange_main));
            this.tripFeeLayoutView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.orange_main));
            return;
        }
        this.waitTimeButton.setText(R.string.passenger_btn_start_calc_wait_time);
        this.waitTimeButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.passenger_wait_time_gps));
        this.tripFeeLayoutView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.passenger_wait_time_gps));
    }

    public void loadUserAvatar(View view) {
        RoundedImageView roundedImageView = view.findViewById(R.id.user_avatar);
        activity.getSession().showAvatar(this.activity, roundedImageView);
    }

    public void showCarType(View view) {
        ExtendedTextView extendedTextView = view.findViewById(R.id.PassengerFragment_car_type);
        // Falls back to the unknown-car label when the session has no vehicle type.
        String string = getString(R.string.car_type_unknown);
        if (activity.getSession().vehicleType != null) {
            string = activity.getSession().vehicleType.getDisplayName();
        }
        extendedTextView.setText(activity.getString(R.string.car_type_in_car, string));
    }

    @Override
    protected void onFragmentViewCreated(View view) {
        super.onFragmentViewCreated(view);
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
    }

    /**
     * For the two blackbox tracking types, finishing is gated. If the hardware is turned off, the
     * driver can still complete through endTrip, which bypasses super.finishTrip. If the blackbox
     * is only disconnected, the one offered action restarts the app. The hardware check comes
     * first, so super.finishTrip runs for these types only when the hardware is on and the
     * blackbox is connected.
     */
    @Override
    public void finishTrip() {
        TripFareMeter fareMeter = this.tripViewStrategy.getFareMeter();
        TrackingType trackingType = fareMeter.getTrackingType();
        if (trackingType == TrackingType.SIGN_BLACKBOX || trackingType == TrackingType.BLACKBOX) {
            if (this.activity.isHardwareTurnedOff()) {
                new DialogBuilder.Builder().setMessage("Kh\u00f4ng k\u1ebft n\u1ed1i TBGSHT, S\u1ed1 ti\u1ec1n c\u00f3 th\u1ec3 b\u1ecb sai l\u1ec7ch khi ho\u00e0n th\u00e0nh cu\u1ed1c").setPositiveText(R.string.btn_complete).setPositiveListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PassengerTripFinishFragment.this.endTrip();
                    }
                }).show(this.activity);
                return;
            } else if (!this.activity.isBlackBoxConnected()) {
                new DialogBuilder.Builder().setMessage("B\u1ea1n c\u1ea7n ph\u1ea3i k\u1ebft n\u1ed1i TBGSHT m\u1edbi ho\u00e0n th\u00e0nh cu\u1ed1c kh\u00e1ch").setPositiveText(R.string.btn_restart).setPositiveListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PassengerTripFinishFragment.this.activity.restartApp();
                    }
                }).show(this.activity);
                return;
            }
        }
        super.finishTrip();
    }

    @Override
    protected void handleMissTripResult(String str) {
        super.handleMissTripResult(str);
        // Reports the disconnection only while TURN_OFF_BLACKBOX is unset. A successful send sets
        // that option, so an acknowledged report is not repeated on later misses.
        if (this.activity.isHardwareTurnedOff() && !this.trip.isOptionEnabled(DriverOption.TURN_OFF_BLACKBOX)) {
            showDisconnectedDialog();
        }
    }

    @Override
    public void onPostViewCreated(View view) {
        super.onPostViewCreated(view);
        LogHelper.logValue(this.trip);
    }

    @Override
    public void onBlackboxStateChanged(int i) {
        // Events are dropped entirely, super included, until the blackbox is ready.
        if (!this.activity.isBlackBoxReady()) {
            return;
        }
        super.onBlackboxStateChanged(i);
        // State 0 is HW_TURN_OFF, state 2 is BLACKBOX_CONNECTED
        if (i == 0) {
            handleBlackboxConnection(0);
        }
        // Every state except 2 stops the strategy, so state 0 both raises the alert above and
        // stops tracking with STOP_SIGN.
        if (i != 2) {
            this.tripViewStrategy.stop(StopController.StopMode.STOP_SIGN, null);
        }
    }

    @Override
    protected void createTripPresenter() {
        this.emptyViewHandler = new EmptyViewHandler(this);
    }

    @Override
    public void initTripProgress() {
        this.tripProgress = new TripProgressTracker(this.activity);
    }

    @Override
    public boolean shouldUpdateLocation(Location location) {
        // The fare meter decides whether a location fix is used. Meters built on BaseTripHandler
        // that do not override handleLocation answer false.
        return this.tripViewStrategy.getFareMeter().handleLocation(location);
    }

    @Override
    public void setupPingInfo(View view) {
        loadUserAvatar(view);
        setupDriverName(view);
        setupDriverRating(view);
        showCarType(view);
        // This must run before setupWaitTimeGps, because it binds tripFeeLayoutView, which
        // updateWaitTimeButton recolors.
        bindFixedPrice(R.id.trip_finish_fee_value);
        setupAdditionalFee(view);
        setupPostage(view);
        setupWaitTimeGps(view);
    }

    @Override
    public void showMissTripAlert(String str, @StringRes int i) {
        recordMissTrip(str, i, true);
    }

    @Override
    public synchronized <T> void onValueChanged(int i, T t) {
        // Event 1012 shows the offline mode notice
        if (i != 1012) {
            super.onValueChanged(i, t);
        } else {
            showOfflineNotice();
        }
    }

    /**
     * Binds the fee layout and makes a tap on it open the breakdown panel. In portrait, the
     * panel's sub layout is first moved down by the top parent's current height; landscape skips
     * that. The sale-off icon follows trip.hasSaleOff. The method returns null rather than a
     * PriceLayout, and setupPingInfo ignores the result.
     */
    @Override
    protected PriceLayout bindFixedPrice(@IdRes int i) {
        this.tripFeeLayoutView = this.rootView.findViewById(R.id.PassengerFragment_trip_fee_layout);
        this.tripFeeLayoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!PassengerTripFinishFragment.this.activity.isLandscape()) {
                    PassengerTripFinishFragment.this.rootView.findViewById(R.id.passenger_trip_finish_info_sub_layout).setY((float) PassengerTripFinishFragment.this.rootView.findViewById(R.id.trip_finish_layout_parent_top).getHeight());
                }
                PassengerTripFinishFragment.this.showFinishInfo(PassengerTripFinishFragment.this.rootView);
            }
        });
        this.tripFeeValue = this.rootView.findViewById(i);
        this.saleOffIcon = this.rootView.findViewById(R.id.trip_finish_fee_sale_off_icon);
        if (this.saleOffIcon != null) {
            this.saleOffIcon.setVisibility(this.trip.hasSaleOff() ? View.VISIBLE : View.GONE);
        }
        this.tripViewStrategy.setFeeViewId(i);
        return null;
    }

    public void setWaitTimeVisibility(int i) {
        // Uses the same feature check as setupWaitTimeGps. When the feature is off, the button
        // keeps the GONE state set there and calls here change nothing.
        if (!this.trip.isFixedTrip() && AppSettings.getBoolean("ENABLE_CALC_WAIT_TIME_GPS")) {
            this.waitTimeButton.setVisibility(i);
        }
    }

    @Override
    protected void openToAddressSearch() {
        // Destination search is blocked for fixed trips.
        if (!this.trip.isFixedTrip()) {
            super.openToAddressSearch();
        }
    }

    /**
     * State 0 shows the not-connected alert, keeps its id and sends the disconnection report. It
     * returns before the dismissal at the end, so the new alert stays up. Any other state
     * dismisses the stored alert, and state 2 sends the connection report first. The alert's
     * negative button stops the strategy only if the hardware is still off when pressed.
     */
    public void handleBlackboxConnection(int i) {
        if (i == 0) {
            this.bluetoothAlertId = new DialogBuilder.Builder().setMessage(R.string.passenger_not_connect_bluetooth_alert).setPositiveListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PassengerTripFinishFragment.this.activity.rebootBlackBox();
                }
            }).setNegativeListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (PassengerTripFinishFragment.this.activity.isHardwareTurnedOff()) {
                        PassengerTripFinishFragment.this.tripViewStrategy.stop(StopController.StopMode.STOP_SIGN, null);
                    }
                }
            }).show(this.activity);
            showDisconnectedDialog();
            return;
        }
        if (i == 2) {
            showConnectedDialog();
        }
        this.activity.dismissDialogById(this.bluetoothAlertId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows no dialog itself. It sends a device-event message over TCP, built from the
     * STOP_BLUETOOTH code, the trip id and the device id. It clears TURN_OFF_BLACKBOX only when
     * the send succeeds, so a failed send leaves the option as it was.
     */
    public void showConnectedDialog() {
        DeviceEventMessage stopMessage = new DeviceEventMessage(this.activity.getIntegerRes(R.integer.PassengerFragment_STOP_BLUETOOTH), this.trip.tripId, UiUtils.getDeviceId(this.activity));
        stopMessage.content = "Thi\u1ebft b\u1ecb \u0111\u00e3 k\u1ebft n\u1ed1i h\u1ed9p \u0111en";
        stopMessage.setResultCallback((sendStatus, packet) -> {
            if (sendStatus == Packet.SendStatus.SENT_SUCCESS) {
                PassengerTripFinishFragment.this.trip.setOption(DriverOption.TURN_OFF_BLACKBOX, false);
            }
            return false;
        });
        this.activity.sendTcpMessageNoCheck(stopMessage);
    }

    /**
     * Sends the same message as showConnectedDialog with different content. A successful send sets
     * TURN_OFF_BLACKBOX, which handleMissTripResult checks.
     */
    public void showDisconnectedDialog() {
        DeviceEventMessage stopMessage = new DeviceEventMessage(this.activity.getIntegerRes(R.integer.PassengerFragment_STOP_BLUETOOTH), this.trip.tripId, UiUtils.getDeviceId(this.activity));
        stopMessage.content = "Thi\u1ebft b\u1ecb ng\u1eaft k\u1ebft n\u1ed1i h\u1ed9p \u0111en";
        stopMessage.setResultCallback((sendStatus, packet) -> {
            if (sendStatus == Packet.SendStatus.SENT_SUCCESS) {
                PassengerTripFinishFragment.this.trip.setOption(DriverOption.TURN_OFF_BLACKBOX, true);
            }
            return false;
        });
        this.activity.sendTcpMessageNoCheck(stopMessage);
    }

    @Override
    protected void initClockController() {
        AppSettings.EstimateCostConfig estimateCostConfig = AppSettings.getEstimateCostConfig();
        // The estimate-cost controller is used only for non-fixed trips with the estimate-cost
        // config enabled. Fixed trips and the disabled case both get BaseHolder.
        if (this.trip.isFixedTrip()) {
            this.clockController = new BaseHolder(this);
        } else if (estimateCostConfig.enabled) {
            this.clockController = new EstimateCostClockController(this, estimateCostConfig);
        } else {
            this.clockController = new BaseHolder(this);
        }
    }

    public void setupAdditionalFee(View view) {
        View findViewById = view.findViewById(R.id.trip_finish_additional_fee_btn);
        // The CAR_HIDE_ADD_PRICE resource hides the button and skips wiring it up.
        if (this.activity.getBooleanRes(R.bool.CAR_HIDE_ADD_PRICE)) {
            findViewById.setVisibility(View.GONE);
            return;
        }
        final ExtendedTextView extendedTextView = view.findViewById(R.id.additional_fee_value);
        extendedTextView.setText(getString(R.string.format_money_add_fee, formatAmount(this.trip.sumScores())));
        // The listener ignores the list it receives and reformats trip.sumScores(), so the label
        // shows whatever total the trip holds when the dialog reports back.
        final AdditionalFeeDialog.OnSelectListener<List> listener = list -> extendedTextView.setText(PassengerTripFinishFragment.this.activity.getString(R.string.format_money_add_fee, PassengerTripFinishFragment.this.formatAmount(PassengerTripFinishFragment.this.trip.sumScores())));
        findViewById.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PassengerTripFinishFragment.this.activity.showFragmentDialog(AdditionalFeeDialog.newInstance(listener));
            }
        });
    }

    @Override
    protected void initTripStrategy() {
        // The two-way strategies need both a ready blackbox and the CAR_TWO_WAY tracking type; the
        // CONFIRM_BACK_WAY_WITH_OPERATOR resource picks the confirmed variant. Every other
        // combination gets DefaultTripStrategy.
        if (this.activity.isBlackBoxReady()) {
            if (this.activity.getQuotationConfig().getTrackingType() == TrackingType.CAR_TWO_WAY) {
                if (this.activity.getBooleanRes(R.bool.CONFIRM_BACK_WAY_WITH_OPERATOR)) {
                    this.tripViewStrategy = new ConfirmedTwoWayTripStrategy(this);
                } else {
                    this.tripViewStrategy = new TwoWayTripStrategy(this);
                }
            } else {
                this.tripViewStrategy = new DefaultTripStrategy(this);
            }
        } else {
            this.tripViewStrategy = new DefaultTripStrategy(this);
        }
    }

    protected void showOfflineNotice() {
        showDialog(new ConfirmDialog(this.activity, Integer.valueOf(R.string.runable_mode_notice_offline_mode)));
    }

    protected void setupWaitTimeGps(View view) {
        this.waitTimeButton = view.findViewById(R.id.passenger_trip_wait_time_gps);
        // The feature applies only to non-fixed trips with ENABLE_CALC_WAIT_TIME_GPS set. Each tap
        // flips the trip option and repaints the button. With the option off, the button reads
        // start and uses the GPS wait color; a tap turns the option on and switches to the finish
        // label in orange. The fare meter is also told to enable its stop-wait button.
        if (!this.trip.isFixedTrip() && AppSettings.getBoolean("ENABLE_CALC_WAIT_TIME_GPS")) {
            updateWaitTimeButton(this.trip.isOptionEnabled(DriverOption.ENABLE_CALC_WAIT_TIME_GPS));
            this.waitTimeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    boolean waitCounting = !PassengerTripFinishFragment.this.trip.isOptionEnabled(DriverOption.ENABLE_CALC_WAIT_TIME_GPS);
                    PassengerTripFinishFragment.this.trip.setOption(DriverOption.ENABLE_CALC_WAIT_TIME_GPS, waitCounting);
                    PassengerTripFinishFragment.this.updateWaitTimeButton(waitCounting);
                }
            });
            this.tripViewStrategy.getFareMeter().applyAction(TripFareMeter.MeterAction.ENABLE_STOP_WAIT_BTN);
            return;
        }
        this.waitTimeButton.setVisibility(View.GONE);
    }

    public void setupDriverName(View view) {
        View findViewById = view.findViewById(R.id.PassengerFragment_driver_name);
        // The layout may not contain this view, so it is checked for null before the cast.
        if (findViewById != null) {
            ExtendedTextView extendedTextView = (ExtendedTextView) findViewById;
            extendedTextView.initFont();
            extendedTextView.setText(this.activity.getSession().firstName);
        }
    }

    /**
     * Fills the breakdown panel from the fare meter. The move fee is the base fare passed through
     * roundUpToStep, the wait fee is the surcharge shown as is, and distance and wait minutes
     * follow. The total set on tripFeeValue rounds getTotalFare() as one amount, so the shown
     * lines need not add up to it.
     */
    public void showFinishInfo(View view) {
        ((ExtendedTextViewValueWidget) view.findViewById(R.id.passenger_trip_finish_move_fee)).setValue(formatAmount(QuotationModel.roundUpToStep(this.activity.quotation, this.trip.getFareMeter().getBaseFare())));
        ((ExtendedTextViewValueWidget) view.findViewById(R.id.passenger_trip_finish_wait_fee)).setValue(formatAmount(this.trip.getFareMeter().getSurcharge()));
        ((ExtendedTextViewValueWidget) view.findViewById(R.id.passenger_trip_finish_distance)).setValue(formatPrice(this.trip.getFareMeter().getDistance()));
        ((ExtendedTextViewValueWidget) view.findViewById(R.id.passenger_trip_wait_time)).setValue(CommonUtils2.formatMinutes(this.trip.getFareMeter().getWaitTime()));
        ExtendedTextViewValueWidget extendedTextViewValueWidget = view.findViewById(R.id.passenger_trip_sale_off);
        // Without a sale-off, the row's visibility is left untouched. A percent sale-off shows the
        // raw value with the percent unit, and any other type is formatted with thousands
        // separators.
        if (this.trip.hasSaleOff()) {
            extendedTextViewValueWidget.setVisibility(View.VISIBLE);
            if (this.trip.saleOffType == NewTripMessage.SaleOffType.PERCENT) {
                extendedTextViewValueWidget.setValue("" + this.trip.valueSaleOff);
                extendedTextViewValueWidget.getRightView().setText(R.string.trip_info_percent_unit);
            } else {
                extendedTextViewValueWidget.setValue(CommonUtils2.formatFloatThousands(this.trip.valueSaleOff));
            }
        }
        this.finishInfoLayout = view.findViewById(R.id.passenger_trip_finish_info_layout);
        this.finishInfoLayout.setVisibility(View.VISIBLE);
        this.finishInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PassengerTripFinishFragment.this.hideFinishInfoLayout();
            }
        });
        setTotalFee(this.tripFeeValue);
    }

    @Override
    public void onBlackboxAction(int action, int state) {
        super.onBlackboxAction(action, state);
        // State 0 makes the wait-time button visible, still subject to the feature check in
        // setWaitTimeVisibility, and any other state hides it. For example, state 2 hides it,
        // sends the connected report and dismisses the alert.
        int waitTimeVisibility = View.VISIBLE;
        if (state != 0) {
            waitTimeVisibility = View.GONE;
        }
        setWaitTimeVisibility(waitTimeVisibility);
        handleBlackboxConnection(state);
    }

    public void setupPostage(View view) {
        // Without a quotation, both postage widgets keep their previous values.
        if (this.activity.quotation != null) {
            ((ExtendedTextViewValueWidget) view.findViewById(R.id.trip_finish_postage)).setValue(getString(R.string.format_money_string, formatAmount(this.activity.quotation.getPostage())));
            ((ExtendedTextViewValueWidget) view.findViewById(R.id.trip_finish_postage_wait)).setValue(getString(R.string.format_money_string, formatAmount(this.activity.quotation.getWaitPostage())));
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator on every device, so a rating of 4.75 shows as
     * 4.8. The rating bar is made non-clickable, so it is display-only.
     */
    public void setupDriverRating(View view) {
        ((ImageTextViewLayout) view.findViewById(R.id.PassengerFragment_driver_rate_number)).setText(CommonUtils.newBuilder("").append(String.format(Locale.US, "%.1f", Float.valueOf(this.activity.getSession().rating))).toString());
        RatingBar ratingBar = view.findViewById(R.id.PassengerFragment_rating_bar);
        ratingBar.setClickable(false);
        ratingBar.setRating(this.activity.getSession().rating);
    }

    /**
     * This override is empty, so no sale view is bound here; the sale-off icon is handled in
     * bindFixedPrice instead.
     */
    @Override
    protected void bindSale(@IdRes int i) {
    }

    /**
     * Rounds the meter's total with the activity's quotation. With BaseTripHandler, that total is
     * the surcharge plus the base fare.
     */
    public void setTotalFee(TextView textView) {
        textView.setText(formatAmount(QuotationModel.roundUpToStep(this.activity.quotation, this.trip.getFareMeter().getTotalFare())));
    }

    /**
     * The shared map loaded: the map panel takes it.
     */
    @Override
    public void onMapLoaded(GoogleMap map) {
        // A load callback that arrives with no map panel bound is dropped, and nothing keeps the
        // map for later.
        if (mapView != null) {
            mapView.onMapLoaded(map);
        }
    }
}
