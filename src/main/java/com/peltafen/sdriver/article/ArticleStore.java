/*
 * Keeps the read article ids in a private SharedPreferences file as one semicolon-separated
 * string. getReadStatus parses that string into a SparseArray keyed by the parsed id, with the
 * original text as the value. saveReadStatus joins the values back with semicolons. The
 * preferences handle is cached from the application context until clearCache drops it.
 */
package com.peltafen.sdriver.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import unnamed.CommonUtils2;

public class ArticleStore {

    private static final String SEPARATOR = ";";
    private static final String PREFS_NAME = "PREFS_TC_ARTILCE";
    private static final String KEY_READ_STATUS = "ARTICLE_READ_STATUS";

    private static SharedPreferences prefs;

    public static SparseArray<String> getReadStatus(final Context context) {
        final SparseArray<String> status = new SparseArray<>();

        final String data = getPrefs(context).getString(KEY_READ_STATUS, null);
        if (!TextUtils.isEmpty(data)) {
            for (final String item : data.split(SEPARATOR)) {
                // Each piece is keyed by what parseIntSafe returns, so "12;40" gives keys 12 and
                // 40, and a repeated id collapses into a single entry.
                status.put(CommonUtils2.parseIntSafe(item), item);
            }
        }
        return status;
    }

    private static SharedPreferences getPrefs(final Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void clearCache() {
        prefs = null;
    }

    public static void saveReadStatus(Context context, @NonNull SparseArray<String> stores) {
        StringBuilder sb = new StringBuilder();
        final int size = stores.size();
        for (int i = 0; i < size; i++) {
            // Writes the values, not the keys, so the original id texts are what get stored.
            String articleId = stores.valueAt(i);
            if (!TextUtils.isEmpty(articleId)) {
                sb.append(articleId);
                // Whether a separator follows is decided by position and not by what comes after,
                // so values "5" and "" are written as "5;".
                if (i < size - 1) {
                    sb.append(SEPARATOR);
                }
            }
        }

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_READ_STATUS, sb.toString());
        // apply writes to disk asynchronously; a getReadStatus call made right after this reads
        // the new string from memory.
        editor.apply();
    }
}
