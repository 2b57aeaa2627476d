package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Single-value SharedPreferences writes (each applied on its own) and objects stored as JSON.
 */
public class PreferenceHelper {

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * commit, so the result tells whether the key was removed.
     */
    public static boolean remove(SharedPreferences preferences, String key) {
        return preferences.edit().remove(key).commit();
    }

    public static void putObject(SharedPreferences preferences, String key, Object value) {
        putString(preferences, key, new Gson().toJson(value));
    }

    /**
     * Parses the stored JSON as defaultValue's class; nothing stored or bad JSON gives defaultValue.
     */
    public static <T> T getObject(SharedPreferences preferences, String key, T defaultValue) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        try {
            T value = (T) new Gson().fromJson(json, defaultValue.getClass());
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            LogHelper.logDebugError("getObject " + key, e);
            return defaultValue;
        }
    }
}
