package com.peltafen.application;

import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The real Application for Robolectric runs: every step of onCreate runs except the nested main
 * loop, which would block the host's own looper for ever. Its device has what every device has
 * and Robolectric's lacks: an ANDROID_ID (one that no server has registered yet) and mounted
 * external storage.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e2d8c41a7f09b36");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    @Override
    protected void runMainLoop() {
    }
}
