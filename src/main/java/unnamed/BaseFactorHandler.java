/*
 * Abstract base for fare-meter handlers. The constructor caches the session host's activity, trip,
 * the trip's rate table, the activity's quotation and the settings profile, and it builds a
 * reusable task that saves the trip's segments. Subclasses turn raw impulse counts into values
 * through a per-unit factor read from preferences, which isFactorValid reloads when it is not
 * positive. requestDriverInfo sends a network request while a loading dialog shows, passes the
 * reply to a callback, and notifies the host only when the callback accepts it.
 */
package unnamed;

import android.content.Context;

import com.peltafen.sdriver.main.MainActivity;

public abstract class BaseFactorHandler implements TripFareMeter {
    public static final float DEFAULT_RATIO = 50.0f;
    public static final float DEFAULT_SCALE = 100.0f;
    public static final int DEFAULT_TIMEOUT = 60;
    public static final int MAX_SAMPLES = 1000;
    public static final int MIN_COUNT = 10;
    /**
     * Set by the field initializer before the constructor body runs, so the debug log there
     * already shows the stored preference; it may be zero or negative until isFactorValid reloads
     * it.
     */
    protected int factorXung = AppPreferences.getFactorXung();
    private AppSettings.ConfigData config;
    protected SessionHost host;
    protected MainActivity activity;
    protected Trip trip;
    protected QuotationModel quotation;
    protected Trip.RateTable recordField;
    protected AppSettings.Profile settings;
    protected Runnable saveTask;

    public BaseFactorHandler(SessionHost host) {
        LogHelper.logDebug("factorXung= " + factorXung);
        config = getConfig();
        this.host = host;
        settings = AppSettings.getProfile();
        activity = host.getMainActivity();
        quotation = activity.quotation;
        trip = host.getTrip();
        recordField = trip.getRateTable();
        // Reads host.getTrip() each time it runs rather than the cached trip field, so it saves
        // whatever trip the host holds then; exceptions are caught and logged so a failed save
        // never reaches the caller.
        saveTask = () -> {
            try {
                TripDao.saveSegments(activity, host.getTrip());
            } catch (Exception e) {
                CommonUtils.logException(e, CommonUtils.newBuilder("@@@@@@@@saveData:"));
            }
        };

    }

    protected void requestDriverInfo(ResultCallback4<DriveRecord, Boolean> callback) {
        BaseEventSource request = new DefaultNetworkRequest();
        request.setRequestListener(new BaseEventSource.RequestListener() {
            @Override
            public boolean onStart(Context ctx) {
                LoadingDialogHelper.showLoading(activity, R.string.blackbox_request_info_waiting);
                return true;
            }

            @Override
            public void onResponse(Context ctx, TabletMessage tabletMessage) {
                LoadingDialogHelper.hideLoading(activity);
                DriveRecord driverInfo = (DriveRecord) tabletMessage.getPayload();
                // The payload's time is overwritten with the message time before the callback sees
                // it.
                driverInfo.time = tabletMessage.getTime();
                Boolean ret = callback.onResult(driverInfo);
                // The host hears about new driver info only when the callback returns true.
                if (ret) {
                    host.onDriverInfoReceived();
                }
            }

            @Override
            public boolean isCancelled(Context ctx) {
                // The request is never reported as cancelled, so only onResponse or onError ends
                // it.
                return false;
            }

            @Override
            public void onError(Context ctx, BaseEventSource.ErrorType error, TabletMessageType messageType) {
                LoadingDialogHelper.hideLoading(activity);
                activity.showAppDialog(new ConfirmDialog(R.string.blackbox_request_info_error));
            }
        });
        activity.sendMessage(request);
    }

    /**
     * Told when the first blackbox reading became the baseline; the segments are saved so a
     * restart resumes from it.
     */
    public void onFirstPulse() {
        saveTask.run();
    }

    @Override
    public void onReset() {

    }

    public void setFactorXung(int factorXung) {
        this.factorXung = factorXung;
    }

    /**
     * Needs a positive factorXung, so check isFactorValid first: 500 impulses with a factor of
     * 2000 give 500*1000/2000 = 250, while a zero factor makes the float division yield infinity
     * or NaN.
     */
    protected float convertByFactor(float impulse) {
        return impulse * 1000 / factorXung;
    }

    /**
     * Loaded lazily and never null, because a default ConfigData is used when the settings hold
     * none.
     */
    public AppSettings.ConfigData getConfig() {
        if (config == null) {
            config = AppSettings.getConfigData();
            if (config == null) {
                config = new AppSettings.ConfigData();
            }
        }
        return config;
    }

    /**
     * A non-positive factor is replaced by the stored preference, which also discards a value
     * given to setFactorXung; the result is false only if that reloaded value is still not
     * positive.
     */
    public boolean isFactorValid() {
        if (this.factorXung <= 0) {
            this.factorXung = AppPreferences.getFactorXung();
            if (factorXung <= 0) {
                LogHelper.logDebug("isValidateFactorXung factorXung <= 0: ");
                return false;
            }
        }

        return true;
    }
}
