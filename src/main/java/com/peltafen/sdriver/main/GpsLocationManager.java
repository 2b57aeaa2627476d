package com.peltafen.sdriver.main;

import android.content.IntentSender;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.LocationSource;

import unnamed.AppContext;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.ConfirmDialog;
import unnamed.DialogBuilder;
import unnamed.LocationAwareFragment;
import unnamed.LocationConfig;
import unnamed.LocationLogUploader;
import unnamed.LocationProvider;
import unnamed.LocationRejectReason;
import unnamed.LocationProvider3;
import unnamed.LocationTracker;
import unnamed.LocationUpdateListener;
import unnamed.LogHelper;
import unnamed.SessionInfo;
import unnamed.TickListener;
import unnamed.UiUtils;

/**
 * Quản lý GPS location tracking và blackbox fallback
 * 
 * Responsible for:
 * - Managing GPS location provider
 * - Tracking gps location
 * - Handling the fallback between phone GPS and the blackbox
 * - Uploading location update errors
 * - Location filtering (time delta, accuracy)
 */
public class GpsLocationManager implements LocationSource.OnLocationChangedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GpsStatus.Listener, LocationUpdateListener {

    // ================================================================
    // NESTED CLASSES
    // ================================================================
    
    public interface LocationFilter {
        boolean accept(int tickMs, Location location);
    }
    
    /**
     * Delays reporting GPS loss while device location stays enabled
     */
    private static class BlackboxFallback {
        private boolean enabled;
        private int timeMs;

        /**
         * Only counts while armed. timeLostGps is scaled by 1000 and compared with the sum of
         * tickMs values, so timeLostGps 60 fires once the sum reaches 60000.
         */
        public void tick(GpsLocationManager manager, int tickMs) {
            if (!enabled) {
                return;
            }

            timeMs += tickMs;
            // The 1000L keeps the product in long arithmetic, so a large timeLostGps cannot
            // overflow int.
            if (timeMs >= manager.config.timeLostGps * 1000L) {
                LogHelper.logLabeledValue("onGpsStatusChanged", "trạng thái gps thay đổi: GpsStatus.GPS_EVENT_STOPPED");
                manager.reportGpsDisconnected();
                reset();
            }
        }

        /**
         * With device location on, loss is only armed and reported later by tick. With it off,
         * loss is reported at once.
         */
        public void onLocationLost(GpsLocationManager manager) {
            if (UiUtils.isLocationEnabled(manager.activity)) {
                LogHelper.logLabeledValue("onGpsStatusChanged", "mất vị trí khi đang bật vị trí");
                enabled = true;
                // Starts the count at 1; if timeLostGps is 0, this call already reports the loss
                // and disarms.
                tick(manager, 1);
            } else {
                LogHelper.logLabeledValue("onGpsStatusChanged", "trạng thái gps thay đổi: GpsStatus.GPS_EVENT_STOPPED");
                manager.reportGpsDisconnected();
                reset();
            }
        }

        public void reset() {
            enabled = false;
            timeMs = 0;
        }

        /**
         * Always disarms; the log line is written only if a loss was pending.
         */
        public void resetOnFix() {
            if (enabled) {
                LogHelper.logLabeledValue("onGpsStatusChanged", "trạng thái gps thay đổi khi có vị trí");
            }
            reset();
        }
    }

    // ================================================================
    // CONSTANTS
    // ================================================================
    
    /** Time without GPS updates before considering GPS lost (120 seconds) */
    public static final int GPS_LOST_TIMEOUT_MS = 120000;
    
    /** Minimum accumulated time before phone GPS is accepted while the blackbox is ready (30 seconds) */
    public static final int MIN_TIME_DELTA_MS = 30000;
    
    /** Interval for restarting location updates while GPS stays lost (20 minutes) */
    public static final int RESET_TIMEOUT_MS = 1200000;
    
    // Maximum missed GPS checks before restarting location updates
    private final static int MAX_MISSED_CHECKS = 100;

    // ================================================================
    // INSTANCE FIELDS
    // ================================================================

    private LocationTracker locationProvider;
    /** Blackbox fallback handler */
    private BlackboxFallback blackboxFallback;
    private Handler handler;
    private int missedCount;
    /**
     * One reused instance, overwritten by set() on every fix, including rejected ones.
     */
    private Location lastLocation;
    /** GPS disconnection tracking */
    private long accumulatedTime;
    /**
     * Advanced by a fixed 3000 per onTick, so RESET_TIMEOUT_MS is reached after 400 ticks.
     */
    private int intervalCounter;

    // Location update error upload
    private LocationLogUploader locationUploader;
    /**
     * Single reusable record; its errorType and current.time also act as the throttle key in
     * onLocationUpdate.
     */
    private LocationLogUploader.Record pendingRecord;
    private SessionInfo sessionInfo;

    /**
     * Summed across calls of shouldAcceptLocation and cleared only once it reaches
     * maxTimeForDisconnect.
     */
    private long accumulatedDelta = 0;

    // Configuration flags
    /** User enabled "my location" feature for map display */
    private boolean showMyLocation;
    private final LocationConfig config;
    /**
     * Read once at construction; compared in milliseconds against accumulatedDelta.
     */
    public final int maxTimeForDisconnect;
    private MainActivity activity;

    /**
     * Requires activity.getSession() to be non-null here. The Handler is bound to the Looper of the
     * thread that runs this constructor, so uploads run on that thread.
     */
    public GpsLocationManager(MainActivity activity) {
        this.activity = activity;
        // Initialize GPS location provider

        locationProvider = new LocationTracker();
        locationProvider.setConnectionCallbacks(this);
        locationProvider.setLocationChangedListener(this);
        locationProvider.setConnectionFailedListener(this);
        locationProvider.setGpsStatusListener(this);
        // Locations the tracker rejects go through onLocationUpdate, so they reach the same
        // throttled upload path as other location errors.
        locationProvider.setRejectListener(this::onLocationUpdate);

        // Seed showMyLocation from preferences
        showMyLocation = AppSettings.getBoolean("SHOW_MY_LOCATION");
        // Placeholder so lastLocation is never null; reportGpsDisconnected can read it before any
        // fix arrives.
        lastLocation = new Location("");
        this.config = AppSettings.getLocationConfig();
        maxTimeForDisconnect = AppSettings.getInt("MAX_TIME_FOR_DISCONNECT_BLACKBOX");
        locationUploader = new LocationLogUploader();
        pendingRecord = new LocationLogUploader.Record();
        pendingRecord.previous = new LocationLogUploader.Point();
        pendingRecord.current = new LocationLogUploader.Point();
        pendingRecord.vehicleId = this.activity.getSession().vehicleId;
        pendingRecord.deviceId = this.activity.getSession().deviceId;
        handler = new Handler();
        sessionInfo = new SessionInfo(activity);
        blackboxFallback = new BlackboxFallback();

    }


    private void postLocationUpdate(LocationRejectReason provider, Location currentLocation, Location lastLocation, long timeDelta, float speed, float distance) {
        // Drops any upload still queued, so only the latest event is sent. Fields are copied when
        // the runnable runs, not when it is posted.
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            this.pendingRecord.errorType = provider.ordinal();
            this.pendingRecord.deltaTime = timeDelta;
            this.pendingRecord.distance = distance;
            this.pendingRecord.velocity = speed;
            this.pendingRecord.accuracy = currentLocation.getAccuracy();

            this.pendingRecord.current.accuracy = currentLocation.getAccuracy();
            this.pendingRecord.current.latitude = (float) currentLocation.getLatitude();
            this.pendingRecord.current.longitude = (float) currentLocation.getLongitude();
            this.pendingRecord.current.speed = currentLocation.getSpeed();
            // Stored in seconds, matching the 20-second comparison in onLocationUpdate.
            this.pendingRecord.current.time = currentLocation.getTime() / 1000;

            this.pendingRecord.previous.accuracy = lastLocation.getAccuracy();
            this.pendingRecord.previous.latitude = (float) lastLocation.getLatitude();
            this.pendingRecord.previous.longitude = (float) lastLocation.getLongitude();
            this.pendingRecord.previous.speed = lastLocation.getSpeed();
            this.pendingRecord.previous.time = lastLocation.getTime() / 1000;
            this.pendingRecord.session = sessionInfo.getInfo();
            locationUploader.upload(this.pendingRecord);
        });

    }

    /**
     * Determines if location should be accepted based on blackbox state and time delta
     * @param location Location to evaluate
     * @return true if location should be accepted, false otherwise
     */
    private boolean shouldAcceptLocation(Location location) {
        // If blackbox is connected, reject phone GPS
        if (activity.isBlackBoxConnected()) {
            // Order matters: a connected blackbox always wins, and the time accumulation below
            // only runs when it is ready but not connected.
            return false;
        }
        // If blackbox not ready, accept phone GPS
        if (!activity.isBlackBoxReady()) {
            return true;
        }
        if (activity.isHardwareTurnedOff()) {
            return true;
        }
        // Accumulate time since last blackbox acknowledgment
        accumulatedDelta = (location.getTime() - activity.getBlackBox().getLastAckTime()) + accumulatedDelta;
        if (accumulatedDelta < MIN_TIME_DELTA_MS) {
            return false;
        }
        // Between MIN_TIME_DELTA_MS and maxTimeForDisconnect, fixes worse than 2000 m accuracy are
        // rejected; from maxTimeForDisconnect on, any accuracy passes.
        if (accumulatedDelta < maxTimeForDisconnect && location.getAccuracy() > 2000.0F) {
            return false;
        }
        if (activity.getBlackBox() instanceof TickListener) {
            ((TickListener) activity.getBlackBox()).onTick(location.getTime());
        }
        // Restarts accumulation after a fix accepted at the maximum.
        if (accumulatedDelta >= maxTimeForDisconnect) {
            accumulatedDelta = 0;
        }
        return true;
    }

    /**
     * Checks if GPS is currently active
     * @return true if GPS is considered active, false otherwise
     */
    private boolean isGpsActive() {
        AppContext app = AppContext.getInstance();
        return !app.isLocationLost();
    }

    /**
     * Tracks missed GPS checks and restarts location updates after too many
     */
    public synchronized void trackMissedCheck(Location location) {
        // missedCount is pre-incremented and compared with >, so the restart happens on the 101st
        // consecutive inactive check.
        if (!this.isGpsActive()) {
            // GPS is inactive, increment missed count
            if (++missedCount > MAX_MISSED_CHECKS) {
                // After too many missed checks, restart location updates
                stopTracking();
                missedCount = 0;
            }
        } else {
            // GPS is active, reset counter
            missedCount = 0;
        }
    }

    /**
     * Without isSentLog, errors are only logged locally.
     */
    @Override
    public void onLocationUpdate(LocationRejectReason provider, Location currentLocation, Location lastLocation, long timeDelta, float speed, float distance) {
        if (!config.isSentLog) {
            LogHelper.logDebug("onUpdateLocationError: " + provider.name() + "; deltaTime: " + timeDelta + ";velocity = " + speed + ";distance =" + distance);
            return;
        }
        // The same error type within 20 s of the last sent record is dropped. current.time is
        // written only when a post runs, so queued posts do not count.
        if (pendingRecord.errorType == provider.ordinal() && (currentLocation.getTime() / 1000 - pendingRecord.current.time) < 20) {
            return;
        }
        postLocationUpdate(provider, currentLocation, lastLocation, timeDelta, speed, distance);
    }
    // ================================================================
    // BLACKBOX FALLBACK HANDLING
    // ================================================================

    /**
     * Handles periodic ticks (every 3 seconds)
     * Tracks GPS disconnection time and reports GPS loss
     */
    public void onTick(int seconds) {
        blackboxFallback.tick(this, seconds);
        // The current speed goes to the blackbox's speed listener, or else as its connection check.
        activity.getBlackBox().notifySpeed(locationProvider.getSpeedKmh());
        accumulatedTime += seconds;
        // Check if GPS has been lost for too long (120 seconds)
        if (accumulatedTime > GPS_LOST_TIMEOUT_MS) {
            // Repeats on every tick past the limit until a dispatched fix calls resetState.
            reportGpsDisconnected();
        }
        intervalCounter += 3000;
        if (intervalCounter >= RESET_TIMEOUT_MS) {
            intervalCounter = 0;
            // Every 20 minutes, restart location updates while GPS stays lost
            if (accumulatedTime > GPS_LOST_TIMEOUT_MS) {
                stopTracking();
            }
        }
    }

    /**
     * Reports GPS disconnected to system and updates location status
     */
    public synchronized void reportGpsDisconnected() {
        // Clears the tracker's current location whether or not a blackbox is connected.
        locationProvider.setCurrentLocation(null);
        if (!activity.isBlackBoxConnected()) {
            // Without a blackbox, a MOBILE position at 0,0 with accuracy -1 and speed 0, stamped
            // now, replaces the published location.
            Location mobilePos = new Location(LocationProvider.MOBILE.name());
            mobilePos.setSpeed(0);
            mobilePos.setAccuracy(-1);
            mobilePos.setLatitude(0);
            mobilePos.setLongitude(0);
            mobilePos.setTime(System.currentTimeMillis());
            AppContext.getInstance().updateLocation(mobilePos, 0, false);
        }
        activity.getOperatorInfo().setConnectionStatus(2);
        if (config.isLostGps) {
            // The record uses lastLocation as both previous and current, with zero delta, speed
            // and distance.
            postLocationUpdate(LocationRejectReason.GpsDisconnect, lastLocation, lastLocation, 0, 0.0f, 0.0f);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A connection is reported as a GPS loss only while device location is switched off.
        if (!UiUtils.isLocationEnabled(activity)) {
            reportGpsDisconnected();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogHelper.logDebug("onConnectionFailed : " + result);
        // Report GPS disconnected
        reportGpsDisconnected();

        // Try to resolve the connection error with user dialog
        if (result.hasResolution()) {
            try {
                // The outcome returns to the activity with request code 4.
                result.startResolutionForResult(activity, 4);
            } catch (IntentSender.SendIntentException e) {
                LogHelper.logDebugError("", e);
            }
        }
        else if ((result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
            // Prompt user to update Google Play Services
            new ConfirmDialog.Builder().setCancelable(false).setMessage(R.string.update_google_service).setButtonText(R.string.btn_update).setOnConfirm(view -> UiUtils.openMarketDetails(activity, activity.getString(R.string.PACKAGE_GOOGLE_SERVICE))).show(activity);
        }
        else{
            new DialogBuilder.Builder()
                    .setMessage("Lỗi khi kết nối dịch vụ vị trí của thiết bị")
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener(v -> activity.restartApp()).show(activity);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogHelper.logDebug("LocationUpdateChanged cause: " + cause);
    }

    // ================================================================
    // GPS STATUS TRACKING
    // ================================================================

    /**
     * Called when GPS status changes (started, stopped, first fix, etc.)
     * Starts the GPS loss handling when GPS stops, otherwise updates the connection status
     */
    @Override
    public synchronized void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STOPPED) {
            // When the provider is suspended, loss handling waits until accumulatedTime has
            // reached GPS_LOST_TIMEOUT_MS.
            if (locationProvider.getConnectionState().equals(LocationProvider3.ConnectionState.SUSPENDED)) {
                // Location provider suspended - only handle the loss once GPS has been lost long enough
                if (accumulatedTime >= GPS_LOST_TIMEOUT_MS) {
                    blackboxFallback.onLocationLost(this);
                }
            }
            else{
                blackboxFallback.onLocationLost(this);
            }
            LogHelper.logDebug("onGpsStatusChanged trạng thái gps thay đổi: GpsStatus.GPS_EVENT_STOPPED, blackbox enable =" + activity.isBlackBoxReady());
        } else {
            // Every event other than STOPPED sets status 1.
            activity.getOperatorInfo().setConnectionStatus(1);
        }
    }

    // ================================================================
    // GPS LOCATION HANDLING
    // ================================================================

    /**
     * Called when a new phone GPS location is received
     * Dispatches location for processing
     */
    @Override
    public synchronized void onLocationChanged(Location location) {
        // Copied before filtering, so lastLocation holds the newest fix even when it is rejected.
        lastLocation.set(location);
        if (!shouldAcceptLocation(lastLocation)) {
            return;
        }
        // m/s to km/h, so 10 m/s becomes 36.
        lastLocation.setSpeed(location.getSpeed() * 3600 / 1000);
        // Dispatch phone GPS location
        dispatchLocation(lastLocation, LocationProvider.MOBILE);
    }

    /**
     * Runs on every dispatched fix: clears the loss timer, sets status 4 and disarms the fallback.
     */
    public synchronized void resetState() {
        accumulatedTime = 0;
        activity.getOperatorInfo().setConnectionStatus(4);
        blackboxFallback.resetOnFix();
    }

    public void stopTracking() {
        // Calls start on the provider; this is the restart used after missed checks and at the
        // 20-minute reset.
        locationProvider.start(activity.getApplicationContext());
    }

    public void startTracking(LocationConfig config) {
        locationProvider.startWithSettings(activity.getApplicationContext(), config);
    }

    public void pauseTracking() {
        locationProvider.stop(activity.getApplicationContext());
    }

    public void start() {
        startTracking(config);
    }

    public void stop() {
        pauseTracking();
    }

    public void startLocationUpdates() {
        locationProvider.start(activity.getApplicationContext());
    }

    public void stopLocationUpdates() {
        pauseTracking();
    }

    /**
     * A test route has ended: the phone's own updates start again.
     */
    public void onRouteEnd() {
        startLocationUpdates();
    }

    /**
     * A fix was seen elsewhere: restarts the updates while GPS is still counted as lost.
     */
    public void refresh() {
        if (!isGpsActive()) {
            stopTracking();
        }
    }

    // ================================================================
    // LOCATION DISPATCH
    // ================================================================

    /**
     * Unified location dispatcher for both GPS and blackbox locations
     * Broadcasts location to other components and updates map
     * @param location Location to dispatch
     * @param provider Source of location (MOBILE or BLACKBOX)
     */
    public synchronized void dispatchLocation(Location location, LocationProvider provider) {
        // Reset GPS state on valid location
        resetState();
        // Overwrites the provider name with the dispatching source.
        location.setProvider(provider.name());
        
        // Broadcast location to passenger fragment if available
        LocationAwareFragment passenger = activity.getPassengerFragment();
        if (passenger != null) {
            // Without a passenger fragment, the third argument is always false.
            AppContext.getInstance().updateLocation(location, provider.ordinal(), passenger.shouldUpdateLocation(location));
            if (activity.hasMapFragment()) {
                activity.getPassengerFragment().accept(provider.ordinal(), location);
            }
        } else {
            AppContext.getInstance().updateLocation(location, provider.ordinal(), false);
        }

        // Handle provider-specific logic
        if (provider == LocationProvider.BLACKBOX) {
            onBlackboxLocation(location);
            // Blackbox fixes hide the map's my-location layer; phone fixes restore the user's
            // preference.
            activity.mapController.setMyLocationEnabled(false);
        } else {
            // Update UI and track missed GPS checks
            trackMissedCheck(location);
            activity.mapController.setMyLocationEnabled(showMyLocation);
        }
    }

    /**
     * Handles blackbox location updates
     */
    public synchronized void onBlackboxLocation(Location location) {
        isGpsActive();
        
        // Reset missed GPS checks since we have valid location
        missedCount = 0;
    }

}
