package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates an event environment of its own for the app's main process.
 */
public class EnvironmentProvider {

    /**
     * True when running outside the app's main process, where only the default environment is used.
     */
    public static boolean isSupported(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return !context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static AppEventBus create(Context context) {
        return new AppEventBus(EventBus.builder().build());
    }
}
