/*
 * Saves and restores the login fields of a User through one PropertiesStore kept in a static
 * field, so all callers share it. The store is built from the Context passed to the first getPrefs
 * call, and later Contexts are ignored until clearPrefs drops it.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class CredentialStore {
    public final static String KEY_USERNAME = "UN";
    public final static String KEY_PASSWORD = "PW";
    public final static String KEY_VISIBLE_PASSWORD = "VP";
    public final static String KEY_REMEMBER = "RD";

    private static PropertiesStore prefs;

    public static void saveCredentials(Context c, User user) {
        HashMap<String, String> values = new HashMap<String, String>(3);
        // nickname, address and language are stored under the username, password and
        // visible-password keys; loadCredentials reads them back with the same mapping.
        values.put(KEY_USERNAME, user.nickname);
        values.put(KEY_PASSWORD, user.address);
        values.put(KEY_VISIBLE_PASSWORD, user.language);
        values.put(KEY_REMEMBER, String.valueOf(true));
        getPrefs(c).saveProperties(values);
    }

    public static boolean loadCredentials(Context c, User user) {
        boolean loaded = false;
        String cachedUsername = getPrefs(c).getString(KEY_USERNAME);
        // A missing or empty saved username means nothing is loaded and false is returned, even if
        // the other keys exist.
        if (cachedUsername != null && !cachedUsername.isEmpty()) {
            if (user == null) user = new User();
            user.nickname = cachedUsername;
            user.address = getPrefs(c).getString(KEY_PASSWORD);
            user.language = getPrefs(c).getString(KEY_VISIBLE_PASSWORD);
            loaded = true;
        }
        return loaded;
    }

    public static void clearPrefs() {
        prefs = null;
    }

    public static PropertiesStore getPrefs(Context c) {
        if (prefs == null)
            prefs = new PropertiesStore(c);
        return prefs;
    }

    public static boolean isRemembered(Context c) {
        return getPrefs(c).getBoolean(KEY_REMEMBER);
    }

    public static void setRemembered(Context c, boolean remembered) {
        getPrefs(c).putBoolean(KEY_REMEMBER, remembered);
    }
}
