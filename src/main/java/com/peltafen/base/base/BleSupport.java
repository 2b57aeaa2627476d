package com.peltafen.base.base;

import android.os.Build;

/**
 * Android version checks.
 */
public class BleSupport {

    /**
     * Marshmallow (API 23) or later: runtime permissions, overlays, BluetoothLeScanner.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isApi18OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isKitKatWatchOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Nougat (API 24) or later: file URIs go through a FileProvider and need a read grant.
     */
    public static boolean shouldGrantUriPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Oreo (API 26) or later: notification channels.
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Before Oreo: notification priority is set on the builder.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Oreo or later: importance belongs to the channel.
     */
    public static boolean isModernDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Android 11 (API 30) or later: background location is granted only from the settings screen.
     */
    public static boolean isLocationServiceEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
