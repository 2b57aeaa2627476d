/*
 * Builds and queries string keys for a BitmapCache, where each key is a prefix followed by an
 * underscore and a "WIDTHxHEIGHT" size. keyComparator strips that size suffix, so keys for the
 * same prefix at different sizes compare equal. The prefix helpers scan every key in the cache
 * with startsWith, so a prefix "a" also matches keys built from "ab".
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CacheKeys {
    private static final String SIZE_MARKER = "x";
    private static final String SEPARATOR = "_";

    private CacheKeys() {
        // Empty
    }

    /**
     * Both keys must contain an underscore, or lastIndexOf returns -1 and substring throws.
     * Example: "icon_100x50" and "icon_200x200" both reduce to "icon" and compare as 0;
     * "my_icon_1x1" reduces to "my_icon".
     */
    public static Comparator<String> keyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                lhs = lhs.substring(0, lhs.lastIndexOf(SEPARATOR));
                rhs = rhs.substring(0, rhs.lastIndexOf(SEPARATOR));
                return lhs.compareTo(rhs);
            }
        };
    }

    public static List<String> keysWithPrefix(String prefix, BitmapCache cache) {
        List<String> keys = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public static List<Bitmap> bitmapsWithPrefix(String prefix, BitmapCache cache) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String key : cache.keys()) {
            if (key.startsWith(prefix)) {
                bitmaps.add(cache.get(key));
            }
        }
        return bitmaps;
    }

    /**
     * Example: prefix "avatar" with a 100 by 50 size gives "avatar_100x50".
     */
    public static String buildKey(String prefix, BitmapSize size) {
        StringBuilder key = new StringBuilder(prefix);
        key.append(SEPARATOR);
        key.append(size.getWidth());
        key.append(SIZE_MARKER);
        key.append(size.getHeight());
        return key.toString();
    }

    public static void removeWithPrefix(String prefix, BitmapCache cache) {
        List<String> keys = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }

        // Matching keys are gathered first, and getBitmap is called on each one in this second
        // pass.
        for (String key : keys) {
            cache.getBitmap(key);
        }
    }

}
