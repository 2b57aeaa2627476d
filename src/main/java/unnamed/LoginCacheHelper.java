/*
 * Reads saved login values and a remembered-device flag from a PropertiesStore named by a string
 * resource. getStore creates that store once and keeps it in a static field until reset clears it,
 * so later calls reuse it whatever Context they pass.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.Nullable;

public class LoginCacheHelper {
    @SuppressLint("StaticFieldLeak")
    private static PropertiesStore cachedStore;
    
    public static boolean loadCredentials(Context context, User data) {
        PropertiesStore store = getStore(context);
        // No store, or a missing or empty nickname, counts as no saved login and returns false.
        if (store == null) return false;
        
        String savedNic = store.getString("UN");
        if (savedNic == null || savedNic.isEmpty()) {
            return false;
        }
        
        if (data != null) {
            data.nickname = savedNic;
            data.address = store.getString("PW");
            data.language = store.getString("VP");
        } else {
            data = new User();
            data.nickname = savedNic;
            data.address = store.getString("PW");
            data.language = store.getString("VP");
        }
        
        return true;
    }
    
    public static void reset() {
        cachedStore = null;
    }
    
    @Nullable
    public static PropertiesStore getStore(Context context) {
        String storeName = context.getString(R.string.PACKAGE_SHARE);
        // An empty store name means no store is built; loadCredentials and hasRememberedDevice
        // then return false.
        if (storeName.isEmpty()) {
            return null;
        }
        
        if (cachedStore == null) {
            cachedStore = new PropertiesStore(context, storeName);
        }
        return cachedStore;
    }
    
    public static boolean hasRememberedDevice(Context context) {
        PropertiesStore store = getStore(context);
        if (store == null) {
            return false;
        }
        return store.getBoolean("RD");
    }
}
