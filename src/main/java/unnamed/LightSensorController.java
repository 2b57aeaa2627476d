/*
 * Turns ambient light readings into dark-mode switches for a listener. start registers this object
 * with the system sensor service, but only when settings enable the light sensor and the device
 * returns a default sensor. Each reading is compared against two thresholds, and any resulting
 * switch is posted through a Handler. stop unregisters and clears the sensor so a later start can
 * register again.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public final class LightSensorController implements SensorEventListener {
    /**
     * The two thresholds form a dead band. At 45 lux or less dark mode is requested, at 450 or
     * more it is cleared. A reading such as 100 lux dispatches nothing, so the last mode stays.
     */
    private static final float HIGH_LUX_THRESHOLD = 450.0f;
    private static final float LOW_LUX_THRESHOLD = 45.0f;
    private Context context;
    private Handler handler;
    private Sensor lightSensor;
    private DarkModeListener listener;
    private SensorSettings settings;

    public LightSensorController(Context context, DarkModeListener listener, SensorSettings settings) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        // The no-argument Handler binds to the constructing thread's Looper, so listener callbacks
        // run on that thread. The object must therefore be built on a thread that has a Looper.
        this.handler = new Handler();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float luminance = event.values[0];
        if (this.listener != null) {
            if (luminance <= LOW_LUX_THRESHOLD) {
                dispatchDarkMode(true);
            } else if (luminance >= HIGH_LUX_THRESHOLD) {
                dispatchDarkMode(false);
            }
        }
    }

    private void dispatchDarkMode(final boolean darkMode) {
        // Posting runs setDarkMode later, even when the reading arrives on another thread. The
        // same value can be posted again on every reading that stays past a threshold.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LightSensorController.this.listener.setDarkMode(darkMode);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void start() {
        if (this.settings.isLightSensorEnabled()) {
            SensorManager sensorManager = (SensorManager) this.context.getSystemService("sensor");
            this.lightSensor = sensorManager.getDefaultSensor(5);
            // If the device has no such sensor, nothing is registered and lightSensor stays null,
            // so stop() does nothing.
            if (this.lightSensor != null) {
                sensorManager.registerListener(this, this.lightSensor, 3);
            }
        }
    }

    public void stop() {
        // The null check makes stop a no-op before start or after an earlier stop. Clearing the
        // field means a repeated call does not unregister twice.
        if (this.lightSensor != null) {
            ((SensorManager) this.context.getSystemService("sensor")).unregisterListener(this);
            this.lightSensor = null;
        }
    }
}
