/*
 * Stores the black box settings in one private SharedPreferences file that all methods share
 * through a static field: alert type, far state, connection type and a JSON-encoded device record.
 * Every accessor goes through getPreferences, which opens that file lazily with whichever Context
 * arrives first, so no setup call is needed. Integer setters write with apply, so a read right
 * after a set already sees the new value in memory. removeKey uses commit and reports whether the
 * write succeeded. The device record is converted to and from JSON by Gson, using the keys named
 * in BlackBoxInfo's SerializedName annotations.
 */
package com.peltafen.module.blackbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import unnamed.R;
import unnamed.Configurable;
import unnamed.BluetoothModuleType;
import unnamed.LogHelper;

public class BlackBoxConfig {
    public static final String BLUETOOTH_CONFIG_KEY = "BLUETOOTH_CONFIG";

    public static final String CONNECTION_TYPE_KEY = "BLACKBOX_CONNECTION_TYPE";

    protected static final String ALERT_TYPE_KEY = "ALERT_TYPE";
    /**
     * Reason the scan module last marked the vehicle far from its box (32768), 0 when cleared.
     */
    protected static final String FAR_STATE_KEY = "FAR_STATE";
    private static final String PREFS_NAME = "PREFS_STAXI_SERVICE";


    /**
     * Cached handle used by every static method; it stays null until the first getPreferences
     * call.
     */
    protected static SharedPreferences prefs = null;

    public static int getAlertType(Context context) {
        return getPreferences(context).getInt(ALERT_TYPE_KEY, 0);
    }

    public static int getFarState(Context context) {
        return getPreferences(context).getInt(FAR_STATE_KEY, 0);
    }

    public static void setFarState(Context context, int farState) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(FAR_STATE_KEY, farState);
        editor.apply();
    }

    public static int getConnectionType(Context context) {
        // When nothing is stored, the default comes from an integer resource, so an unconfigured
        // device follows the build's resource value.
        return getPreferences(context).getInt(CONNECTION_TYPE_KEY, context.getResources().getInteger(R.integer.BLACKBOX_CONNECTION_TYPE));
    }

    /**
     * A missing key gives a fresh BlackBoxInfo with defaults (deviceType 0, clockType -1, no
     * address), and so does a stored string that Gson rejects as bad syntax.
     */
    public static BlackBoxInfo getBlackBoxInfo(Context context) {
        final String bluetoothConfig = getPreferences(context).getString(BLUETOOTH_CONFIG_KEY, null);

        if (bluetoothConfig == null) {
            return new BlackBoxInfo();
        }
        final Gson gson = new GsonBuilder().create();
        BlackBoxInfo result;
        try {
            result = gson.fromJson(bluetoothConfig, BlackBoxInfo.class);
        } catch (JsonSyntaxException e) {
            result = new BlackBoxInfo();
        }
        return result;
    }

    public static SharedPreferences getPreferences(Context context) {
        initPreferences(context);
        return prefs;
    }

    /**
     * The handle is cached after the first call, so the Context passed in later calls is not used
     * to open the file.
     */
    private static void initPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static boolean removeKey(Context context, @NonNull String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(key);
        // commit writes synchronously and returns whether it succeeded, unlike the apply calls in
        // the setters; only a failed result is logged.
        boolean commit = editor.commit();
        if (!commit) {
            LogHelper.logDebug("SharedCache remove editor.commit(): " + commit);
        }
        return commit;
    }

    public static void setAlertType(Context context, int alertType) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(ALERT_TYPE_KEY, alertType);
        editor.apply();
    }

    public static void setConnectionType(Context context, int connectionType) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CONNECTION_TYPE_KEY, connectionType);
        editor.apply();
    }

    /**
     * A null record returns without writing, so the stored record is kept; removeKey with
     * BLUETOOTH_CONFIG_KEY is the way to clear it.
     */
    public static void setBluetoothConfig(Context context, final BlackBoxInfo info) {
        if (info == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            final String infoJson = new GsonBuilder().create().toJson(info);
            editor.putString(BLUETOOTH_CONFIG_KEY, infoJson);
            editor.apply();

        } catch (JsonSyntaxException e) {
            LogHelper.logValue(e);
        }
    }

    /**
     * Record of the paired box as Gson maps it. The SerializedName values are the JSON keys inside
     * the stored string, so changing them stops records that are already saved from being read
     * back.
     */
    public static class BlackBoxInfo implements Configurable {
        @SerializedName("addressMAC")
        public String address;

        @SerializedName("name")
        public String deviceName;

        @SerializedName("type")
        public int deviceType;

        @SerializedName("register")
        public boolean registered;

        @SerializedName("clockType")
        public int clockType = -1;

        /**
         * Accepts device type 2, device type 3, or the value of BluetoothModuleType.BGM.
         */
        public boolean hasValidType() {
            return deviceType == 2
                    || deviceType == 3
                    || deviceType == BluetoothModuleType.BGM.getValue();
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(address);
        }

        public boolean hasClockType() {
            return clockType > 0;
        }

        /**
         * For any int this gives the same answer as hasClockType: the default -1 and 0 give false,
         * and 1 or more gives true.
         */
        public boolean isClockEnabled() {
            return clockType >= 0 && clockType != 0;
        }

        public boolean isNrf() {
            return deviceType == BluetoothModuleType.NRF.getValue();
        }
    }
}
