/*
 * A debug screen that builds a test trip by hand and sends it down one of two paths. It first
 * turns a location into a pickup address with timed retries, then lets the tester pick a drop-off,
 * a note and toggles for display mode, unit source, sale-off and price method. The create button
 * saves the trip locally and sends a trip-init message. The back button instead queues a NEW_TRIP
 * packet into the driver's own dispatch once the waiting screen is up. A fixed list of route
 * points is both the line drawn on the map and the source of mock GPS fixes, which timers feed to
 * the trip manager while removing each point as it is played.
 */
package com.peltafen.zdebug;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.common.TripRequestType;
import com.peltafen.sdriver.main.manualtrip.TripNoteFragment;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.ExtendedTextView;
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
import unnamed.BaseFragment;
import unnamed.BaseMessage;
import unnamed.ConfigEntry;
import unnamed.DialogBuilder;
import unnamed.LoadingDialogHelper;
import unnamed.DriverInitTrip;
import unnamed.LocationInfoMessage;
import unnamed.LogHelper;
import unnamed.BaseMapWidget;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.Packet;
import unnamed.PassengerFragment;
import unnamed.R;
import unnamed.ReceivedTripFragment;
import unnamed.RequestCallback;
import unnamed.SessionPrefs;
import unnamed.SphericalGeometry;
import unnamed.Trip;
import unnamed.TripConfirmFragment;
import unnamed.TripDao;
import unnamed.ToastUtil;
import unnamed.TrackingType;

/**
 * Wears four listener roles. Map taps add route points, geocode replies come to onResult, server
 * packets come to onResponse, onClick serves the display-mode radio buttons, and back returns to
 * the debug menu.
 */
public class ManualTripFragment2 extends BaseFragment implements GoogleMap.OnMapClickListener, RequestCallback, View.OnClickListener, BackPressListener {
    /**
     * Caps the sends made by one requestAddressAt call. With the 5000 ms delay below, attempts go
     * out at 0, 5, 10, 15 and 20 seconds, and the sixth run returns at once because retryCount has
     * reached 5.
     */
    public static final int MAX_GEOCODE_RETRIES = 5;
    public static final int GEOCODE_RETRY_DELAY = 5000;

    private static final String ARG_AUTOSTART = "autostart";

    protected MainActivity mainActivity;
    protected Marker fromMarker;
    protected Marker toMarker;
    protected FromAddressLayout fromLayout;
    protected ToAddressLayout toLayout;
    protected ExtendedTextView commentView;
    /**
     * Created lazily in requestAddressAt. Its queue is emptied by each new request, by a
     * successful reply in onResult and in onDestroyView, so at most one retry chain is pending.
     */
    private Handler retryHandler;
    /**
     * Reset to zero at the start of every requestAddressAt call and also sent with each attempt as
     * its request number.
     */
    private int retryCount = 0;
    private LatLng lastLatLng;
    private static final int ADDRESS_REQUEST_CODE = 100;
    /**
     * Read from the arguments in onCreate. When true, the first non-empty geocode reply calls
     * createTrip without waiting for the create button.
     */
    private boolean autostart;
    private Trip trip;
    /**
     * Shared by drawTestRoute, the fragment's map-click handler and both replay timers. Taps
     * append to the end, while the timers remove from the front, so points already replayed no
     * longer exist for a later redraw.
     */
    private List<LatLng> routePoints;
    /**
     * Created on the first drawTestRoute call and reused after that. It is removed from the map
     * when the server accepts the trip.
     */
    private Polyline routePolyline;


    /**
     * Stores the flag under ARG_AUTOSTART in the argument bundle from createArguments, so onCreate
     * can read it back after the fragment is recreated.
     */
    public static ManualTripFragment2 newInstance(boolean autostart) {
        ManualTripFragment2 manualTripFragment = new ManualTripFragment2();
        Bundle args = createArguments(0, R.string.manual_trip_title,
                R.layout.zdebug_manual_trip_layout, -1, true, true);
        args.putBoolean(ARG_AUTOSTART, autostart);
        manualTripFragment.setArguments(args);
        return manualTripFragment;
    }

    @Override
    public void onBackPressed() {
        // Also called by submitDevTrip to leave this screen before the NEW_TRIP packet is queued.
        mainActivity.replaceFragment(DebugFragment.newInstance());

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zdebug_manual_display_address) {
            trip.displayMode = NewTripMessage.DisplayMode.ADDRESS;
        } else if (v.getId() == R.id.zdebug_manual_display_distance) {
            trip.displayMode = NewTripMessage.DisplayMode.DISTANCE;
        } else if (v.getId() == R.id.zdebug_manual_display_both) {
            trip.displayMode = NewTripMessage.DisplayMode.ADDRESS_DISTANCE;
        }
    }

    @Override
    protected void afterViewInit(View v) {
        // lastLatLng is not assigned anywhere in this class, so this passes null and takes the
        // live-location path in requestAddressAt.
        super.afterViewInit(v);
        requestAddressAt(lastLatLng);
    }

    @Override
    public void initViews(View v) {
        fromLayout = v.findViewById(R.id.zdebug_manual_from_address_layout);
        fromLayout.locationText.setText(R.string.address_select_add);
        fromLayout.setOnClickListener(view -> {
            // The search opens pre-filled with the address already chosen for this end, which may
            // be null.
            mainActivity.getSearchHelper().startSearch(SearchDirection.FROM, trip.fromAddress);
        });

        toLayout = v.findViewById(R.id.zdebug_manual_to_layout);
        toLayout.iconLayout.setVisibility(View.VISIBLE);
        toLayout.setOnClickListener(view -> {
            mainActivity.getSearchHelper().startSearch(SearchDirection.TO, trip.toAddress);
        });

        commentView = v.findViewById(R.id.zdebug_manual_comment_trip);
        v.findViewById(R.id.zdebug_manual_layout_comment).setOnClickListener(view -> showCommentPicker());

        // Two submit paths: create saves the trip and sends a trip-init message, while the back
        // button builds and dispatches a NEW_TRIP packet.
        v.findViewById(R.id.zdebug_manual_create_btn).setOnClickListener(view -> createTrip());
        v.findViewById(R.id.zdebug_manual_back_btn).setOnClickListener(view -> submitDevTrip());
        v.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));
        // The form sits on a transparent background and the activity's map view is hidden while it
        // is shown.
        mainActivity.getMapView().setVisibility(View.GONE);

        RadioButton displayAddress = v.findViewById(R.id.zdebug_manual_display_address);
        // Each button starts checked only if it matches the trip's current display mode, so none
        // is checked if the mode is none of the three.
        displayAddress.setChecked(trip.displayMode == NewTripMessage.DisplayMode.ADDRESS);
        displayAddress.setOnClickListener(this);
        RadioButton displayDistance = v.findViewById(R.id.zdebug_manual_display_distance);
        displayDistance.setChecked(trip.displayMode == NewTripMessage.DisplayMode.DISTANCE);
        displayDistance.setOnClickListener(this);
        RadioButton displayBoth = v.findViewById(R.id.zdebug_manual_display_both);
        displayBoth.setChecked(trip.displayMode == NewTripMessage.DisplayMode.ADDRESS_DISTANCE);
        displayBoth.setOnClickListener(this);

        SettingItemView userTrip = v.findViewById(R.id.zdebug_manual_user_trip);
        userTrip.setOnClickListener(view -> {

            // Flips between USER and OPERATOR. The box shows checked exactly when isOperatorUnit()
            // is false after the flip.
            if (trip.isOperatorUnit()) {
                trip.unitSource = NewTripMessage.UnitSource.USER;
            } else {
                trip.unitSource = NewTripMessage.UnitSource.OPERATOR;

            }
            setToggleState(userTrip, !trip.isOperatorUnit());
        });
        // Forces USER with the box checked on every view setup, whatever beforeInit stored.
        trip.unitSource = NewTripMessage.UnitSource.USER;
        setToggleState(userTrip, true);

        SettingItemView saleOff = v.findViewById(R.id.zdebug_manual_sale_off);
        saleOff.setOnClickListener(view -> {
            // Checked means MONEY. createTrip and submitDevTrip turn the choice into a sale-off
            // value of 20000 for MONEY or 10 for PERCENT.
            if (trip.saleOffType == NewTripMessage.SaleOffType.MONEY) {
                trip.saleOffType = NewTripMessage.SaleOffType.PERCENT;

            } else {
                trip.saleOffType = NewTripMessage.SaleOffType.MONEY;

            }
            setToggleState(saleOff, trip.saleOffType == NewTripMessage.SaleOffType.MONEY);
        });
        trip.saleOffType = NewTripMessage.SaleOffType.MONEY;
        setToggleState(saleOff, true);

        SettingItemView carCalcType = v.findViewById(R.id.zdebug_manual_car_calc_type);
        carCalcType.setOnClickListener(view -> {
            // Checked means a fixed price. Tapping writes the option directly, so the icon follows
            // getCalcType() after the change.
            if (trip.getCalcType() == NewTripMessage.CalcType.CAR_CALC_FIX_PRICE) {
                // 2 = CAR_CALC_AUTO_PRICE
                trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 2);
            } else {
                // 1 = CAR_CALC_FIX_PRICE
                trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
            }
            setToggleState(carCalcType, trip.getCalcType() == NewTripMessage.CalcType.CAR_CALC_FIX_PRICE);
        });
        // These defaults can be replaced right away by the spinner's first selection callback.
        // Unless FIX is selected there, it sets price 0 and auto pricing without redrawing this
        // toggle's icon.
        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
        trip.price = 100_000;
        setToggleState(carCalcType, true);
        Spinner typeCalcSpinner = v.findViewById(R.id.calc_type_spinner_body);
        // Lists every TrackingType in declaration order, so a position equals the values() index
        // that onItemSelected reads back.
        typeCalcSpinner.setAdapter(new BaseAdapter() {
            @Override
            public TrackingType getItem(int position) {
                return TrackingType.values()[position];
            }

            @Override
            public int getCount() {
                return TrackingType.values().length;
            }

            @Override
            public long getItemId(int position) {
                // The listener works from the position alone, so a constant id is enough.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TrackingType type = getItem(position);
                final TextView textView;
                // Inflates a row only when none is recycled. The name view is kept in the tag, so
                // reused rows skip findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zdebug_list_item, parent, false);
                    ExtendedTextView nameView = convertView.findViewById(R.id.z_list_item_name);
                    convertView.setTag(nameView);
                    textView = nameView;
                } else {
                    textView = (ExtendedTextView) convertView.getTag();
                }
                textView.setText(type.name());
                return convertView;
            }
        });
        // Spinner also reports its initial selection once laid out, so this can run without a user
        // choice. Every pass first resets to auto price with a zero fixed price. The branch then
        // reads the price method from the selected position.
        typeCalcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                trip.price = 0;
                trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 2);
                TrackingType selected = TrackingType.values()[position];
                // Each selection of GPS starts a new replay chain. Two live chains both remove
                // from routePoints, which plays the points at twice the rate.
                if (selected == TrackingType.GPS) {
                    mainActivity.getTripManager().start();
                    Handler handler = new Handler();
                    // Replays the test route as mock GPS fixes every 3 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The chain ends for good once the current screen is not a
                            // PassengerFragment, including when it is not one at the first tick.
                            if (!(mainActivity.getCurrentFragment() instanceof PassengerFragment)) {
                                return;
                            }
                            // With the 34 points set in beforeInit and nothing consumed yet, fixes
                            // go out at 3, 6 … 102 seconds. After that the list is empty and no
                            // further run is posted.
                            if (routePoints.size() > 0) {
                                LatLng latLng = routePoints.remove(0);
                                Location location = new Location("MOBILE");
                                location.setLatitude(latLng.latitude);
                                location.setLongitude(latLng.longitude);
                                location.setTime(System.currentTimeMillis());
                                location.setAccuracy(0);
                                location.setSpeed(10);
                                mainActivity.getTripManager().onLocationChanged(location);
                                handler.postDelayed(this, 3000);
                            }
                        }
                    }, 3000);
                } else if (selected == TrackingType.FIX) {
                    // FIX is the only choice that restores a fixed price, at 64_000, overriding
                    // the 100_000 set in initViews.
                    trip.price = 64_000;
                    trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Changes only the icon and its tint; the caller keeps the trip field in step.
     */
    private void setToggleState(SettingItemView view, boolean isChecked) {
        if (isChecked) {
            view.setIconTint(ContextCompat.getColor(mainActivity, R.color.positive_btn_bg));
            view.setIconRes(R.drawable.ic_checked);
        } else {
            view.setIconTint(ContextCompat.getColor(mainActivity, R.color.gray_main));
            view.setIconRes(R.drawable.ic_check_box);
        }
    }

    @Override
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setViewVisibility(View.GONE);
        trip = new Trip();
        trip.tripId = UUID.randomUUID().toString();
        trip.unitSource = NewTripMessage.UnitSource.USER;
        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
        // Clears whatever earlier screens drew before this screen's markers and route are added.
        mainActivity.mapController.clearMap();
        routePoints = new ArrayList<>();
        routePoints.add(new LatLng(20.974216, 105.846301));
        routePoints.add(new LatLng(20.974466, 105.845453));
        routePoints.add(new LatLng(20.975277, 105.845689));
        routePoints.add(new LatLng(20.975958, 105.845914));
        routePoints.add(new LatLng(20.976769, 105.843709));
        routePoints.add(new LatLng(20.977445, 105.841923));
        routePoints.add(new LatLng(20.976884, 105.841258));
        routePoints.add(new LatLng(20.976994, 105.840952));
        routePoints.add(new LatLng(20.978657, 105.840995));
        routePoints.add(new LatLng(20.980630, 105.841043));
        routePoints.add(new LatLng(20.982548, 105.841102));
        routePoints.add(new LatLng(20.984152, 105.841130));
        routePoints.add(new LatLng(20.985523, 105.841153));
        routePoints.add(new LatLng(20.984560, 105.838867));
        routePoints.add(new LatLng(20.983548, 105.836582));
        routePoints.add(new LatLng(20.983007, 105.834844));
        routePoints.add(new LatLng(20.984570, 105.834651));
        routePoints.add(new LatLng(20.986153, 105.835112));
        routePoints.add(new LatLng(20.987005, 105.835848));
        routePoints.add(new LatLng(20.989449, 105.834367));
        routePoints.add(new LatLng(20.991833, 105.832876));
        routePoints.add(new LatLng(20.990771, 105.830870));
        routePoints.add(new LatLng(20.989248, 105.830183));
        routePoints.add(new LatLng(20.988006, 105.828477));
        routePoints.add(new LatLng(20.986714, 105.829518));
        routePoints.add(new LatLng(20.985402, 105.830602));
        routePoints.add(new LatLng(20.984140, 105.830033));
        routePoints.add(new LatLng(20.983727, 105.832129));
        routePoints.add(new LatLng(20.983897, 105.834376));
        routePoints.add(new LatLng(20.982861, 105.834591));
        routePoints.add(new LatLng(20.982184, 105.832638));
        routePoints.add(new LatLng(20.981673, 105.831249));
        routePoints.add(new LatLng(20.981252, 105.830766));
        routePoints.add(new LatLng(20.982068, 105.829403));
    }

    @Override
    protected void initMapPresenter() {
        // The base class gets a presenter that supplies this layout's header, footer and state
        // views and handles map loading.
        mapView = new ManualTripMapPresenter(this);
    }

    /**
     * Handles the server's answer to submitConfirmation. The raw message is read as a ConfigEntry,
     * and its enabled flag selects success or the restart dialog.
     */
    protected void onTripCreateResult(Packet packet) {
        ConfigEntry entry = (ConfigEntry) packet.getRawMessage();
        if (entry.enabled) {
            mainActivity.setViewVisibility(View.VISIBLE);
            mainActivity.updateTitle();
            // Uses the priority createTrip stored, which is 15.
            mainActivity.getSearchHelper().setPriority(trip.priority, true);
            if (routePolyline != null) {
                routePolyline.remove();
            }
            Handler handler = new Handler();
            // Polls once a second and stops once the received-trip screen appears. It also stops
            // after showing the search overlay if the confirm screen appears first. Otherwise it
            // keeps polling with no limit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.getCurrentFragment() instanceof ReceivedTripFragment) {
                        return;
                    }
                    if (mainActivity.getCurrentFragment() instanceof TripConfirmFragment) {
                        mainActivity.getSearchHelper().setOverlayVisible(true);
                        return;
                    }
                    handler.postDelayed(this, 1000);
                }
            }, 1000);
            Handler mapHandler = new Handler();
            // Replays the test route as mock GPS fixes while the trip is active
            mapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the replay as soon as the waiting screen is current. The trip manager
                    // is not stopped on this exit.
                    if (mainActivity.getCurrentFragment() instanceof TripWaitFragment) {
                        return;
                    }
                    // A fix is fed only while there is an active current book. Until then the
                    // timer keeps polling every 3 seconds without consuming points.
                    if (mainActivity.getCurrentBook() != null && mainActivity.getCurrentBook().isActive()
                            && routePoints.size() > 0) {
                        mainActivity.getTripManager().start();
                        LatLng latLng = routePoints.remove(0);
                        MapCallbacks.addMarker(mainActivity.getGoogleMap(), latLng, R.drawable.ic_map_start_marker);
                        Location location = new Location("MOBILE");
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                        location.setAccuracy(0);
                        location.setTime(System.currentTimeMillis());
                        mainActivity.getTripManager().onLocationChanged(location);
                    }
                    // When the spinner's GPS replay has already emptied the list, the first run
                    // here goes straight to the toast and stops the trip manager.
                    if (routePoints.size() > 0) {
                        mapHandler.postDelayed(this, 3000);
                    } else {
                        ToastUtil.showTopToast(mainActivity, "kết thúc chạy test vị trí theo vị trí gps");
                        mainActivity.getTripManager().stop();
                    }
                }
            }, 5000);
        } else {
            // An empty label falls back to the generic failure text. The only offered action
            // restarts the activity, and cancel just closes the dialog.
            String msg = entry.label;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.manual_trip_create_fail);
            }
            new DialogBuilder.Builder().setMessage(msg)
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainActivity.restart();
                        }
                    })
                    .setNegativeText(R.string.btn_cancel)
                    .show(mainActivity);
        }
    }

    /**
     * The first call builds the polyline from every remaining point. Later calls swap in the
     * current list, so appended taps show up and replayed points drop off.
     */
    public void drawTestRoute(GoogleMap googleMap) {
        if (routePolyline == null) {
            PolylineOptions rectLine = new PolylineOptions();
            rectLine.addAll(routePoints);
            rectLine.width(mainActivity.getDimensionPixel(R.dimen.map_directions_width));
            rectLine.color(ContextCompat.getColor(mainActivity, R.color.tracking_polyline));
            routePolyline = googleMap.addPolyline(rectLine);
        } else {
            routePolyline.setPoints(routePoints);
        }
    }

    private class ManualTripMapPresenter extends BaseMapWidget implements GoogleMap.OnMapClickListener {
        /**
         * Looked up once on first request, so the navigation button is hidden only then.
         */
        private StateViewOnMapWidget stateView;

        public ManualTripMapPresenter(BaseFragment baseFragment) {
            super(baseFragment);
        }

        @Override
        public void onMapClick(LatLng latLng) {
            mainActivity.mapController.moveToMyLocation();

            if (!mainActivity.isNetworkConnected()) {
                ToastUtil.showToastNoBackground(mainActivity, R.string.no_network);
                return;
            }
            requestAddressAt(AppContext.getInstance().currentLocation);
        }

        @Override
        public View getHeaderView(View v) {
            return v.findViewById(R.id.zdebug_manual_layout_top);
        }

        @Override
        public StateViewOnMapWidget getStateView(View v) {
            if (stateView == null) {
                stateView = v.findViewById(R.id.zdebug_manual_state_view_on_map);
                stateView.getNavigationButton().setVisibility(View.GONE);
            }
            return stateView;
        }

        @Override
        public View getInfoView(View v) {
            // This layout has no info panel.
            return null;
        }

        @Override
        public View getFooterView(View v) {
            return v.findViewById(R.id.zdebug_manual_footer_layout);
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap googleMap) {
            // Registers the presenter, not the fragment, as the map's click handler. The loading
            // dialog is hidden once the map is ready.
            googleMap.setOnMapClickListener(this);
            mainActivity.mapController.initMap(googleMap);
            LoadingDialogHelper.hideLoading(mainActivity);
            MapCallbacks.moveCamera(mainActivity, AppContext.getInstance().currentLocation);
        }
    }

    @Override
    public void onBaseReady(com.peltafen.base.base.BaseFragment screen) {
        super.onBaseReady(screen);
        // After base setup, clears any click handler left on the controller's map, if the map
        // exists yet.
        if (mainActivity.mapController.getGoogleMap() != null) {
            mainActivity.mapController.getGoogleMap().setOnMapClickListener(null);
        }
    }

    /**
     * Starts a fresh lookup chain. Clearing fromAddress makes hasFromAddress() false so the first
     * run sends, and removing queued callbacks drops any older chain before this one is posted.
     */
    public void requestAddressAt(LatLng latLng) {
        if (retryHandler == null) {
            retryHandler = new Handler();
        }
        retryCount = 0;
        trip.fromAddress = null;
        retryHandler.removeCallbacksAndMessages(null);
        retryHandler.post(new Runnable() {
            @Override
            public void run() {
                // A reply that sets the pickup, or the attempt cap, ends the chain at the next
                // tick.
                if (trip.hasFromAddress() || retryCount >= MAX_GEOCODE_RETRIES)
                    return;
                LoadingDialogHelper.showLoading(mainActivity, R.string.manual_trip_requesting_address);
                fromLayout.setAddress(R.string.manual_trip_requesting_address);
                LocationInfoMessage message = new LocationInfoMessage(ManualTripFragment2.this);
                retryCount++;
                // A null point means each attempt reads the app's last known location at send
                // time, so a nudge made in onResult reaches the next attempt.
                if (latLng == null) {
                    message.sendLocation(retryCount, AppContext.getInstance().currentLocation);
                } else {
                    message.sendLocation(retryCount, latLng);
                }
                // Retries are scheduled only while this screen is current, so leaving it ends the
                // chain after the current send.
                if (mainActivity.getCurrentFragment() instanceof ManualTripFragment2) {
                    retryHandler.postDelayed(this, GEOCODE_RETRY_DELAY);
                }
            }
        });
    }

    /**
     * Needs an operator connection and a pickup address, and returns quietly or with a toast
     * otherwise. The trip is saved before it becomes the current book and before the init message
     * goes out, and a save result of -1 stops everything.
     */
    protected void createTrip() {
        if (!mainActivity.checkOperatorConnected()) {
            return;
        }
        if (!trip.hasFromAddress()) {
            ToastUtil.showToastNoBackground(mainActivity, R.string.manual_trip_alert_select_address);
            return;
        }
        NewTripMessage.TripData data = new NewTripMessage.TripData();
        data.note = commentView.getText().toString().trim();
        // The trip's note becomes a fixed JSON literal, and submitConfirmation later sends this
        // value rather than the comment text.
        trip.note = "{\"p\":1,\"c\":\"abc 123\"}";

        trip.createdTime = System.currentTimeMillis();
        trip.state = TripStateAction.WAIT_DRV_CONFIRM;
        trip.priority = 15;
        trip.phone = "0900000000";
        if (trip.saleOffType == NewTripMessage.SaleOffType.PERCENT) {
            trip.valueSaleOff = 10;
        } else {
            trip.valueSaleOff = 20000;
        }
        trip.userType = NewTripMessage.UserType.NORMAL;
        if (trip.toAddress != null && trip.toAddress.location != null) {
            // Straight-line metres truncated to int, so 1234.9 m is stored as 1234. Without a
            // drop-off location the distance is a flat 5000.
            trip.distance = (int) SphericalGeometry.distanceMeters(trip.fromAddress.location, trip.toAddress.location);
        } else {
            trip.distance = 5000;
        }
        trip.prepareTrip();
        long tripID = TripDao.saveTrip(mainActivity, trip, mainActivity.getSession().id);
        if (tripID == -1) {
            ToastUtil.showToastNoBackground(mainActivity, "Lỗi khi lưu trữ thông tin cuốc");
            return;
        }
        mainActivity.setCurrentBook(trip);
        trip.setEventFlag(TripRequestType.MANUAL_TRIP_CREATE, true);
        submitConfirmation();
    }

    public void submitConfirmation() {
        // Packs the current trip into a DriverInitTrip. The reply is expected as the
        // ACK_DRIVER_INIT_TRIP packet routed through onResponse to onTripCreateResult.
        DriverInitTrip confirmation = new DriverInitTrip();
        confirmation.driverPhone = trip.tripId;
        confirmation.pickup = trip.fromAddress;
        confirmation.dropoff = trip.toAddress;
        if (confirmation.dropoff == null) {
            // A missing drop-off is sent as an address at 0,0 so the field is never null.
            confirmation.dropoff = new Address();
            confirmation.dropoff.location = new LatLng(0, 0);
        }
        // Server time is in milliseconds and the field takes seconds, so 12_345_678 ms becomes
        // 12_345.
        confirmation.createdAt = SessionPrefs.getServerTimeNow() / 1000L;
        confirmation.location = AppContext.getInstance().currentLocation;
        confirmation.driverName = trip.note;
        LoadingDialogHelper.showLoading(mainActivity);
        confirmation.setAction(new BaseMessage.MessageAction() {
            @Override
            public boolean isCancelled() {
                // Reports the message as cancelled once this fragment is no longer attached.
                return !isAdded();
            }

            @Override
            public void onDone(BaseMessage baseResponse) {

            }
        });

        mainActivity.getTcpConnection().sendMessage(confirmation);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle from newInstance and falls back to false if the key is absent.
        autostart = getArguments().getBoolean(ARG_AUTOSTART, false);
        LogHelper.logDebug("setContent autostart : " + autostart);
    }

    @Override
    public void onDestroyView() {
        // Stops pending geocode attempts so none updates fromLayout after its view is gone.
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADDRESS_REQUEST_CODE && data != null) {
            Address address = data.getParcelableExtra("EXTRA_DATA");
            if (address != null) {
                SearchDirection direction = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                if (direction == SearchDirection.FROM) {
                    trip.fromAddress = address;
                    fromLayout.setAddress(address.address);
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    fromMarker = mainActivity.mapController.addStartMarker(trip.fromAddress.location);
                } else if (direction == SearchDirection.TO) {
                    trip.toAddress = address;
                    toLayout.setAddress(address.address);
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    toMarker = mainActivity.mapController.addEndMarker(trip.toAddress.location);
                }
            }
        }
    }


    @Override
    public synchronized void onResponse(Packet packet) {
        switch (packet.messageType) {
            case ACK_DRIVER_INIT_TRIP:
                onTripCreateResult(packet);
                break;
        }
    }

    /**
     * Opens the note picker preloaded with the current text. The picked view's tag becomes the
     * note, and String.valueOf turns a missing tag into the text "null".
     */
    protected void showCommentPicker() {
        View.OnClickListener listener = view -> {
            String text = String.valueOf(view.getTag());
            commentView.setText(text);
        };
        TripNoteFragment fragment = TripNoteFragment.newInstance(commentView.getText().toString(), listener);
        mainActivity.pushFragment(fragment);
    }

    @Override
    public <T> void onResult(int requestCode, T resultData) {
        LoadingDialogHelper.hideLoading(mainActivity);
        if (resultData == null) {
            fromLayout.setAddress(R.string.manual_trip_alert_not_selected_address);
            return;
        }
        Address fromAddress = (Address) resultData;
        if (TextUtils.isEmpty(fromAddress.address)) {
            fromLayout.setAddress(R.string.manual_trip_not_get_address);
            // Nudge the position so the next lookup uses a slightly different point
            AppContext.getInstance().currentLocation = new LatLng(AppContext.getInstance().currentLocation.latitude + 4.999999873689376e-05,
                    AppContext.getInstance().currentLocation.longitude);
            return;
        }
        // A usable address ends the retry chain, becomes the pickup, moves the camera and replaces
        // the start marker.
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        trip.fromAddress = fromAddress;
        fromLayout.setAddress(fromAddress.address);
        MapCallbacks.moveCamera(mainActivity, this.trip.fromAddress.location);
        if (fromMarker != null) {
            fromMarker.remove();
        }
        fromMarker = mainActivity.mapController.addStartMarker(trip.fromAddress.location);
        if (autostart) {
            createTrip();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        LogHelper.logDebug("onMapClick " + latLng);
        this.routePoints.add(latLng);
        GoogleMap googleMap = mainActivity.mapController.getGoogleMap();
        drawTestRoute(googleMap);
    }

    /**
     * Builds the NEW_TRIP message from the screen's current choices and then leaves the screen. It
     * polls every 3 seconds until the waiting screen is current and the activity is ready, and
     * only then hands the packet to the driver's own dispatch.
     */
    private void submitDevTrip() {
        NewTripMessage mtrip = new NewTripMessage();
        mtrip.tripId = trip.tripId;
        mtrip.fromAddress = trip.fromAddress;
        mtrip.toAddress = trip.toAddress;
        mtrip.note = commentView.getText().toString().trim();
        mtrip.priority = 15;
        mtrip.phone = "0900000000";
        mtrip.saleOffType = trip.saleOffType;
        if (trip.saleOffType == NewTripMessage.SaleOffType.PERCENT) {
            mtrip.valueSaleOff = 10;
        } else {
            mtrip.valueSaleOff = 20000;
        }
        mtrip.userType = NewTripMessage.UserType.NORMAL;
        mtrip.unitSource = trip.unitSource;
        mtrip.operatorType = NewTripMessage.OperatorType.SEQUENTIALLY;
        mtrip.createdTime = System.currentTimeMillis();
        // The driver has this long to answer; an offer without it has expired when it arrives.
        mtrip.timeoutSeconds = 30;
        mtrip.displayMode = trip.displayMode;
        // This is whatever createTrip last stored, if it ran for this trip.
        mtrip.distance = trip.distance;
        // When both ends have a location, the drop-off overrides the copied distance using the same
        // truncating metre calculation as createTrip.
        if (mtrip.fromAddress != null && mtrip.fromAddress.location != null
                && mtrip.toAddress != null && mtrip.toAddress.location != null) {
            mtrip.distance = (int) SphericalGeometry.distanceMeters(mtrip.fromAddress.location, mtrip.toAddress.location);
        }
        ToastUtil.showToastNoBackground(mainActivity, "Cho ứng dụng chạy ngầm để thực hiện được chức năng này");
        // The message is captured before the screen is left, so the runnable does not depend on
        // this fragment's views.
        onBackPressed();
        mainActivity.updateDeveloperMenu(false);
        mainActivity.resetMain();
        final NewTripMessage message = mtrip;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No attempt limit applies: the check repeats until both conditions hold, and the
                // first check runs on a later turn of the main loop.
                if (!(mainActivity.getCurrentFragment() instanceof TripWaitFragment) || !mainActivity.isReady()) {
                    handler.postDelayed(this, 3_000);
                    return;
                }
                ToastUtil.showToastNoBackground(mainActivity, "Tạo NewTrip từ chức năng dành cho Dev");
                Packet requestMessage = new Packet();
                requestMessage.setRawMessage(message);
                requestMessage.timestamp = System.currentTimeMillis();
                requestMessage.messageType = MessageType.NEW_TRIP;
                LogHelper.logTcpMessage(requestMessage);
                mainActivity.getDriverInfo().dispatch(requestMessage);
            }
        });
    }
}
