/*
 * Shows a confirm dialog while the map loads and polls the host activity once per second for up to
 * 30 seconds. When the map becomes ready, the dialog closes and the callback receives the
 * GoogleMap; on timeout, it closes and the callback receives null. Pressing the positive button
 * cancels the timer, after which the callback is not called.
 */
package com.peltafen.base.map;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.google.android.gms.maps.GoogleMap;

import unnamed.R;
import unnamed.ConfirmDialog;

public class MapLoadDialog extends ConfirmDialog {

    /**
     * 30 * 1000 = 30000 ms of total wait, polled every TICK_MS, which gives about 30 readiness
     * checks.
     */
    private static final long TIMEOUT_MS = 30 * 1000;
    private static final long TICK_MS = 1 * 1000;

    private BaseActivity activity;

    private MapLoadCallback callback;

    public MapLoadDialog(MapCallbacks host) {
        this(host, null);
    }

    /**
     * callback may be null, in which case the dialog only closes itself.
     */
    public MapLoadDialog(MapCallbacks host, MapLoadCallback callback) {
        super(host.baseActivity, R.string.alert_load_map);
        this.activity = host.baseActivity;
        this.callback = callback;
    }

    @Override
    public void initDialog(Dialog dialog) {
        super.initDialog(dialog);
        // The timer starts when the dialog is initialized, not when this object is constructed.
        final LoadTimer timer = new LoadTimer(TIMEOUT_MS, TICK_MS);
        timer.start();
        setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timer.cancel();
            }
        });
    }

    // ----------------------------------------------------------------------
    // NESTED CLASSES
    // ----------------------------------------------------------------------
    public interface MapLoadCallback {
        public void onMapLoaded(GoogleMap map);
    }

    // ----------------------------------------------------------------------
    // NESTED CLASSES
    // ----------------------------------------------------------------------
    private class LoadTimer extends CountDownTimer {

        public LoadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            dismissDialog();
            if (callback != null) {
                callback.onMapLoaded(null);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (activity.isMapReady()) {
                // Cancelling stops further ticks, so onFinish does not then report a null map.
                cancel();
                dismissDialog();
                if (callback != null) {
                    callback.onMapLoaded(activity.getGoogleMap());
                }
            }
        }
    }
}
