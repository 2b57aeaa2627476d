package unnamed;

import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Base Lifecycle handler: counts and lengths come from the segment, and segment lookups return
 * null unless overridden.
 */
public abstract class BaseTripHandler implements Lifecycle {
    protected static final float DEFAULT_DISTANCE = 50.0F;
    protected static final int DEFAULT_INTERVAL = 60;

    protected MainActivity activity;
    protected DriverScreen tripContext;
    protected Trip.Segment tripConfig;
    protected AppSettings.Profile appSettings;
    public Trip tripData;
    public Trip.RecordField tripSummary;
    /**
     * Runnable task used for asynchronous data persistence.
     */
    protected Runnable saveDataTask;

    public BaseTripHandler(DriverScreen tripContext, Trip.Segment tripConfig) {
        this.tripConfig = tripConfig;
        // getTrackingType runs before subclass constructors, so an override must not read subclass
        // fields. tripConfig must be non-null.
        this.tripConfig.setTrackingType(this.getTrackingType());
        this.appSettings = AppSettings.getProfile();
        this.tripContext = tripContext;
        this.tripData = tripContext.getTrip();
        this.activity = tripContext.getMainActivity();

        this.tripSummary = this.tripData.getRecordField();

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

    @Override
    public int getWaitCount() {
        return this.tripConfig.getWaitCount();
    }

    @Override
    public int getLongWayCount() {
        return this.tripConfig.getLongWayCount();
    }

    @Override
    public int getBackWayCount() {
        return this.tripConfig.getBackWayCount();
    }

    @Override
    public int getQuotaLimit() {
        return this.tripConfig.getQuotaLimit();
    }

    @Override
    public TrackingType getCurrentStatus() {
        return this.getTrackingType();
    }

    @Override
    public Trip.Segment getTripSettings() {
        return this.tripConfig;
    }

    @Override
    public int getTripLength() {
        return this.tripConfig.getTripLength();
    }

    /**
     * @return the sum of the quota limit and the trip length.
     */
    @Override
    public int getTotalDistance() {
        // Example: a quota of 20 and a trip length of 100 give 120.
        int quotaLimit = this.getQuotaLimit();
        int tripDistance = this.getTripLength();
        return quotaLimit + tripDistance;
    }

    /**
     * Starts {@link #saveDataTask} on a new thread.
     *
     * @return always true.
     */
    @Override
    public boolean saveDataAsync() {
        // Each call starts a new thread, so two quick calls can save concurrently. True is
        // returned before the save finishes.
        new Thread(this.saveDataTask).start();
        return true;
    }

    @Override
    public int getDistance() {
        // Unlike getTotalDistance, this excludes the quota.
        return this.getTripLength();
    }

    @Override
    public Trip.Segment getLongWaySettings() {
        return null;
    }

    @Override
    public Trip.Segment getBackWaySettings() {
        return null;
    }

    @Override
    public Trip.Segment getQuotaSettings() {
        return null;
    }

    @Override
    public Trip.Segment getSettingsForDistance(float distance) {
        return null;
    }

    @Override
    @Nullable
    public Trip.Segment getSettingsAt(int index) {
        return null;
    }

    @Override
    @Nullable
    public Trip.Segment getDefaultSettings() {
        return null;
    }
}
