/*
 * Static helpers that schedule and cancel wake-up alarms through the system AlarmManager, using
 * wall-clock time. Each method fetches the alarm service from the given context and only logs and
 * returns if it comes back null. The service variants wrap a service intent in a PendingIntent
 * with update-current and immutable flags, then hand it to the one-time or cancel method.
 * cancelServiceAlarm can only reach an alarm scheduled with the same request code and an intent
 * that matches a plain intent for that service class.
 */
package com.peltafen.base.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import unnamed.LogHelper;

public class AlarmHelper {
    /**
     * The first trigger is the current time, so the alarm is due at once and then roughly every
     * frequency milliseconds. The annotation asks for at least 60 000 ms (one minute). Because it
     * is inexact, the system may shift or batch the firings.
     */
    public static void setRepeatingAlarm(@NonNull Context context, @NonNull PendingIntent pending,
                                         @IntRange(from = 60 * 1000) long frequency) {
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        if (am == null) {
            LogHelper.logDebug("AlarmManagerHelper setRepeatingAlarm alarmManager null............");
            return;
        }
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), frequency,
                pending);
        LogHelper.logDebug("AlarmManagerHelper setRepeatingAlarm ========== " +
                "intervalMillis=" + frequency);
    }

    public static void setOneTimeAlarm(@NonNull Context context, @NonNull PendingIntent pending,
                                       long triggerAtMillis) {
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        if (am == null) {
            LogHelper.logDebug("AlarmManagerHelper setOneTimeAlarm alarmManager null............");
            return;
        }
        // The first check that passes picks the strictest call available:
        // setExactAndAllowWhileIdle also fires in idle mode, setExact fires at the exact time, and
        // plain set may be deferred by the system.
        if (BleSupport.isSupported()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        } else if (BleSupport.isKitKatOrAbove()) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        }
        LogHelper.logDebug("AlarmManagerHelper setOneTimeAlarm ========== " +
                "triggerAtMillis=" + triggerAtMillis);
    }

    public static void setOneTimeServiceAlarm(@NonNull Context context, Intent serviceIntent,
                                              int requestCode, long triggerAtMillis) {
        PendingIntent pending =
                PendingIntent.getService(context, requestCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setOneTimeAlarm(context, pending, triggerAtMillis);
    }

    public static void cancelAlarm(@NonNull Context context, @NonNull PendingIntent pending) {
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        if (am == null) {
            LogHelper.logDebug("AlarmManagerHelper cancelAlarm alarmManager null............");
            return;
        }
        // The alarm is removed first, then the PendingIntent itself is cancelled so it can no
        // longer be sent. A later getService call with the same arguments then builds a fresh one.
        am.cancel(pending);
        pending.cancel();
        LogHelper.logDebug("AlarmManagerHelper cancelAlarm.................");
    }

    public static void cancelServiceAlarm(@NonNull Context context, Class serviceClass,
                                          int requestCode) {
        Intent serviceIntent = new Intent(context, serviceClass);
        // FLAG_UPDATE_CURRENT makes getService create a PendingIntent when none exists, so this
        // cancel runs even if nothing was ever scheduled.
        PendingIntent pending =
                PendingIntent.getService(context, requestCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        cancelAlarm(context, pending);
    }
}
