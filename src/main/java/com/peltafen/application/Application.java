package com.peltafen.application;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.peltafen.base.base.FontManager;
import com.peltafen.sdriver.general.ScreenRoute;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainFragmentRouter;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppFlavor;
import unnamed.LogHelper;
import unnamed.EnvironmentProvider;
import unnamed.AppEventBus;

public class Application extends MultiDexApplication {
    private static final String TAG = "CrashCatch";

    // Hands uncaught exceptions of background threads over to the main thread.
    static class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
        private final Handler handler;

        CrashCatchHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void uncaughtException(Thread thread, final Throwable throwable) {
            Log.v(Application.TAG, "Caught the exception in the background " + thread + " propagating it to the UI thread, e:", throwable);
            // Read here, on the failing thread, so the id belongs to that thread and not to the
            // main thread.
            final int myTid = android.os.Process.myTid();
            final String name = thread.getName();
            // Throwing from this runnable makes Looper.loop() in runMainLoop exit with the
            // exception on the main thread, where it is caught and logged.
            this.handler.post(new Runnable() {
                public void run() {
                    throw new PropagatedCrashException(throwable, myTid, name);
                }
            });
        }
    }

    static class PropagatedCrashException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int threadId;
        final String threadName;

        PropagatedCrashException(Throwable e, int myTid, String name) {
            super(e);
            this.threadId = myTid;
            this.threadName = name;
        }
    }

    private AppEventBus environment;

    public AppFlavor getAppType() {
        return AppFlavor.TAXI;
    }

    public int getLauncherIcon() {
        return R.drawable.ic_launcher_header;
    }

    protected MainFragmentRouter createMainDelegate(MainActivity activity) {
        return new MainFragmentRouter(activity);
    }

    /**
     * True in debuggable (test) builds: developer screen without the access dialog, ".test"
     * package suffix, no mock-location or device-name checks.
     */
    public boolean isReady() {
        return AppConfig.DEBUG;
    }

    public boolean isEnvironmentEnabled() {
        return false;
    }

    public AppEventBus getEnvironment() {
        return this.environment;
    }

    public void initGeneral() {
        ScreenRoute.registerAll();
    }

    protected AppEventBus createEnvironment() {
        // While isEnvironmentEnabled() returns false, as it does here, the default is always used.
        // A subclass must override it to reach create().
        if (EnvironmentProvider.isSupported(this) || !isEnvironmentEnabled()) {
            return AppEventBus.DEFAULT;
        }
        return EnvironmentProvider.create(this);
    }

    void logException(Exception e) {
        LogHelper.logDebugError("", e);
    }

    // Keeps the main looper running, logging crashes instead of terminating the process.
    protected void runMainLoop() {
        Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
        // The Handler binds to the calling thread's looper. onCreate runs on the main thread, so
        // posts land there. Every thread without its own handler reports through it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashCatchHandler(new Handler()));
        while (true) {
            try {
                Looper.loop();
                // After a normal return the previous handler is put back. The exception thrown
                // next is logged by the RuntimeException catch, and the loop starts Looper.loop()
                // again.
                Thread.setDefaultUncaughtExceptionHandler(ueh);
                throw new RuntimeException("Main thread loop unexpectedly exited");
            } catch (PropagatedCrashException e) {
                logException(e);
            } catch (RuntimeException e2) {
                logException(e2);
            } catch (Throwable th) {
                LogHelper.logValue(th);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty builder installs a VM policy with no checks, replacing any earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        FontManager.loadFont(getApplicationContext());
        AppPreferences.init(getApplicationContext());
        LogHelper.init(getApplicationContext());
        onPreCreate();
        onBaseCreate();
        initGeneral();
        onPostCreate();
        // This runs after the hooks, so getEnvironment() returns null inside them.
        this.environment = createEnvironment();
        isEnvironmentEnabled();
        // runMainLoop never returns, so it has to stay the last step. Any code placed after it
        // would not run.
        runMainLoop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogHelper.logDebug("Application : onLowMemory.");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogHelper.logDebug("Application : onTerminate.");
    }

    public void onBaseCreate() {
    }

    public void onPreCreate() {
    }

    public void onPostCreate() {
    }
}
