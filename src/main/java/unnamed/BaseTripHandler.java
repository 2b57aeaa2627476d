package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Base TripFareMeter handler: counts and lengths come from the segment, and segment lookups return
 * null unless overridden.
 */
public abstract class BaseTripHandler implements TripFareMeter {
    protected static final float DEFAULT_DISTANCE = 50.0F;
    protected static final int DEFAULT_INTERVAL = 60;

    protected MainActivity activity;
    protected DriverScreen tripContext;
    protected Trip.SegmentRecord tripConfig;
    protected AppSettings.Profile appSettings;
    public Trip tripData;
    public Trip.RateTable tripSummary;
    /**
     * Runnable task used for asynchronous data persistence.
     */
    protected Runnable saveDataTask;

    public BaseTripHandler(DriverScreen tripContext, Trip.SegmentRecord tripConfig) {
        this.tripConfig = tripConfig;
        // getTrackingType runs before subclass constructors, so an override must not read subclass
        // fields. tripConfig must be non-null.
        this.tripConfig.setPriceMethod(this.getTrackingType());
        this.appSettings = AppSettings.getProfile();
        this.tripContext = tripContext;
        this.tripData = tripContext.getTrip();
        this.activity = tripContext.getMainActivity();

        this.tripSummary = this.tripData.getRateTable();

        // Saves the trip data; run on a background thread by saveDataAsync()
        this.saveDataTask = () -> {
            // The trip is fetched when the task runs, not when it is built. Failures are only
            // logged, so callers get no signal of a failed save.
            try {
                TripDao.saveSegments(activity, tripContext.getTrip());
            } catch (Exception e) {
                CommonUtils.logException(e, CommonUtils.newBuilder("@@@@@@@@saveData:"));
            }
        };

        LogHelper.logDebug(this.getClass().getSimpleName() + ": isEnableLongWay = " + this.appSettings.enableLongWay
                + "; isEnableBackWay = " + this.appSettings.enableBackWay
                + "; isQuota = " + this.appSettings.quota);
    }

    /**
     * Saves the trip data in the background.
     */
    @Override
    public void onReset() {
        saveAsync();
    }

    /**
     * Completing refreshes the screen; a meter that needs more overrides this.
     */
    @Override
    public boolean complete(Object arg) {
        this.tripContext.refresh();
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * Meter states price from the meter's records, not from locations.
     */
    @Override
    public boolean handleLocation(Location location) {
        return false;
    }

    @Override
    public int getDistance() {
        return this.tripConfig.getEndDistance();
    }

    @Override
    public int getWaitTime() {
        return this.tripConfig.getEndWaitTime();
    }

    @Override
    public int getCurrentPrice() {
        return this.tripConfig.getCostPrice();
    }

    @Override
    public int getSurcharge() {
        return this.tripConfig.getEndWaitPrice();
    }

    @Override
    public TrackingType getActiveType() {
        return this.getTrackingType();
    }

    @Override
    public Trip.SegmentRecord getCurrentSegment() {
        return this.tripConfig;
    }

    @Override
    public int getBaseFare() {
        return this.tripConfig.getEndPrice();
    }

    /**
     * @return the sum of the quota limit and the trip length.
     */
    @Override
    public int getTotalFare() {
        // Example: a quota of 20 and a trip length of 100 give 120.
        int quotaLimit = this.getSurcharge();
        int tripDistance = this.getBaseFare();
        return quotaLimit + tripDistance;
    }

    /**
     * Starts {@link #saveDataTask} on a new thread.
     *
     * @return always true.
     */
    @Override
    public boolean saveAsync() {
        // Each call starts a new thread, so two quick calls can save concurrently. True is
        // returned before the save finishes.
        new Thread(this.saveDataTask).start();
        return true;
    }

    @Override
    public int calculateFare() {
        // Unlike getTotalDistance, this excludes the quota.
        return this.getBaseFare();
    }

    @Override
    public Trip.SegmentRecord cancelDriverInput() {
        return null;
    }

    @Override
    public Trip.SegmentRecord cancelBackWay() {
        return null;
    }

    @Override
    public Trip.SegmentRecord cancelOffWay() {
        return null;
    }

    @Override
    public Trip.SegmentRecord enterDriverPrice(float distance) {
        return null;
    }

    @Override
    @Nullable
    public Trip.SegmentRecord switchToOffWay(int index) {
        return null;
    }

    @Override
    @Nullable
    public Trip.SegmentRecord switchToBackWay() {
        return null;
    }
}
