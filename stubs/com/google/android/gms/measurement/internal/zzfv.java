package com.google.android.gms.measurement.internal;

import android.util.Log;

/**
 * Stand-in for Play services measurement's internal zzfv (no served play-services-measurement(-impl)
 * version has these members): just the logger chain CommonUtils.logDebug/logInfo/logWarning call,
 * zzay().zzd()/zzj()/zzk().zza(message), writing to android.util.Log.
 */
public class zzfv {
    private final Logger logger = new Logger();

    public Logger zzay() {
        return logger;
    }

    public static class Logger {
        public Level zzd() {
            return new Level(Log.DEBUG);
        }

        public Level zzj() {
            return new Level(Log.INFO);
        }

        public Level zzk() {
            return new Level(Log.WARN);
        }
    }

    public static class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, "zzfv", message);
        }
    }
}
