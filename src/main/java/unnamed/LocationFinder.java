package unnamed;

import android.app.Dialog;
import android.os.CountDownTimer;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.base.base.BaseActivity;

/**
 * Waits, under a dialog, for a location fix: polls once a second for up to 30 seconds, like
 * MapLoadDialog waits for the map.
 */
public class LocationFinder extends ConfirmDialog {

    private static final long TIMEOUT_MS = 30 * 1000;
    private static final long TICK_MS = 1 * 1000;

    private final BaseActivity activity;
    private final Listener listener;

    public LocationFinder(BaseActivity activity, Listener listener) {
        super(activity, R.string.alert_find_location);
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        activity.showAppDialog(this);
    }

    @Override
    public void initDialog(Dialog dialog) {
        super.initDialog(dialog);
        // The button only stops the wait; the listener is then not called.
        final FindTimer timer = new FindTimer(TIMEOUT_MS, TICK_MS);
        timer.start();
        setPositiveClickListener(v -> timer.cancel());
    }

    public interface Listener {
        /**
         * The location is null when no fix came in time.
         */
        void onLocationFound(LatLng latLng);
    }

    private class FindTimer extends CountDownTimer {

        FindTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick comes right after start, so a fix already held is delivered at once.
            if (!AppContext.getInstance().isLocationLost()) {
                cancel();
                dismissDialog();
                listener.onLocationFound(AppContext.getInstance().currentLocation);
            }
        }

        @Override
        public void onFinish() {
            dismissDialog();
            listener.onLocationFound(null);
        }
    }
}
