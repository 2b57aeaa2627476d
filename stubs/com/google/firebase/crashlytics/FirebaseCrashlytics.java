package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (firebase-crashlytics is not served):
 * just getInstance() and setCustomKey(String, String), which DebugUtilsFragment calls before its
 * deliberate test crash; the key is written to android.util.Log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
