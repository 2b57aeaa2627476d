/*
 * Static access to session values in the shared preferences: an RF id, a cipher key stored as a
 * UTF-8 string, and the offset in milliseconds between server and local clocks. The offset is
 * cached in a static field, loaded lazily by getServerTimeDelta and used by the three time
 * conversions.
 */
package unnamed;

import android.content.SharedPreferences;

public class SessionPrefs extends AppPreferences {
    private static final String rf_id_key = "RF_ID";
    private static final String cipher_key_key = "CIPHER_KEY";
    private static final String delta_time_server_key = "DELTA_TIME_SERVER";

    private static long serverTimeDelta;
    /**
     * Seven hours in milliseconds: 7*3600*1000 = 25,200,000.
     */
    public static final int DEFAULT_TIME_DELTA = 7 * 3600 * 1000;

    public static boolean clearSession() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(cipher_key_key);
        editor.remove(delta_time_server_key);
        editor.apply();
        return true;
    }

    public static SharedPreferences getPreferences() {
        return AppPreferences.preferences;
    }

    public static void removeCipherKey() {
        PreferenceHelper.remove(getPreferences(), cipher_key_key);
    }

    public static void setRfId(String id) {
        PreferenceHelper.putString(getPreferences(), rf_id_key, id);
    }

    public static String getRfId() {
        return getPreferences().getString(rf_id_key, "");
    }

    public static byte[] getCipherKey() {
        String data = getPreferences().getString(cipher_key_key, "");
        return data.getBytes(CommonUtils2.utf8Charset());
    }

    public static long toLocalMillis(long secondServerTime) {
        // Takes server seconds and returns local milliseconds; with the default delta, 100,000 s
        // gives 100,000,000 - 25,200,000 = 74,800,000.
        return secondServerTime * 1000 - getServerTimeDelta();
    }

    public static long toServerTime(long localTimeMilli) {
        return localTimeMilli + getServerTimeDelta();
    }

    public static void setCipherKey(byte[] key) {
        PreferenceHelper.putString(getPreferences(), cipher_key_key, new String(key, CommonUtils2.utf8Charset()));
    }

    public static long getServerTimeNow() {
        return System.currentTimeMillis() + getServerTimeDelta();
    }

    public static long getServerTimeDelta() {
        // Without preferences the default is returned and nothing is cached.
        if (getPreferences() == null) {
            return DEFAULT_TIME_DELTA;
        }
        // Zero or negative counts as not loaded, so a stored delta at or below zero is read again
        // on every call.
        if (serverTimeDelta <= 0) {
            serverTimeDelta = getPreferences().getLong(delta_time_server_key, DEFAULT_TIME_DELTA);
        }
        return serverTimeDelta;
    }

    // server - local
    public static void setServerTime(long serverTimeMilli) {
        // Kept both in memory and in preferences, so the in-memory value can be reloaded later
        // from the stored one.
        serverTimeDelta = serverTimeMilli - System.currentTimeMillis();
        PreferenceHelper.putLong(getPreferences(), delta_time_server_key, serverTimeDelta);
    }
}
