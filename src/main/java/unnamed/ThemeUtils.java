/*
 * Reads colors from the current theme and converts dp and sp values to pixels. Each getColor
 * helper picks the platform attribute on Lollipop and later, or the appcompat attribute before
 * that, and funnels into resolveColor. resolveColor resolves the attribute into a shared
 * TypedValue and returns the default whenever the theme, attribute or value type doesn't yield a
 * color. getText and getAttrType read from a TypedArray, with a fallback default or a path for
 * lower API levels.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

public class ThemeUtils {

    /**
     * Used by {@link #resolveColor(Context, int, int)} to resolve attributes
     */
    private static TypedValue scratchValue;

    /**
     * Resolves the theme's accent color, falling back to {@code def}.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorAccent(Context context, int def) {
        // Lollipop and later resolve the platform attribute; older versions use the appcompat
        // attribute of the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorAccent, def);
        } else {
            return resolveColor(context, R.attr.colorAccent, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorButtonNormal(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorButtonNormal, def);
        } else {
            return resolveColor(context, R.attr.colorButtonNormal, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlActivated(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorControlActivated, def);
        } else {
            return resolveColor(context, R.attr.colorControlActivated, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlHighlight(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorControlHighlight, def);
        } else {
            return resolveColor(context, R.attr.colorControlHighlight, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlNormal(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorControlNormal, def);
        } else {
            return resolveColor(context, R.attr.colorControlNormal, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorPrimary(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorPrimary, def);
        } else {
            return resolveColor(context, R.attr.colorPrimary, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorPrimaryDark(Context context, int def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveColor(context, android.R.attr.colorPrimaryDark, def);
        } else {
            return resolveColor(context, R.attr.colorPrimaryDark, def);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorSwitchThumbNormal(Context context, int def) {
        // Only the appcompat attribute is used here, whatever the API level.
        return resolveColor(context, R.attr.colorSwitchThumbNormal, def);
    }

    public static int dpToPx(Context context, int dp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 0.5f);
    }

    /**
     * Resolves the color value of the theme attribute {@code resId}, or returns {@code def} if it cannot be resolved.
     */
    public static int resolveColor(Context context, int resId, int def) {
        // One TypedValue is created lazily and reused by all later calls, each of which overwrites
        // it.
        if (scratchValue == null) {
            scratchValue = new TypedValue();
        }

        try {
            final Resources.Theme theme = context.getTheme();

            // Passing true follows attribute references down to a final value; an unresolved
            // attribute returns def.
            if (theme == null || !theme.resolveAttribute(resId, scratchValue, true)) {
                return def;
            }

            // The int range TYPE_FIRST_INT to TYPE_LAST_INT includes the color types, whose data
            // is the ARGB value.
            if (scratchValue.type >= TypedValue.TYPE_FIRST_INT && scratchValue.type <= TypedValue.TYPE_LAST_INT) {
                // Integer or color value, return it directly
                return scratchValue.data;
            } else if (scratchValue.type == TypedValue.TYPE_STRING) {
                // Reference to a color resource
                return context.getResources().getColor(scratchValue.resourceId);
            } else {
                // Other types, such as a dimension, fall back to def.
                return def;
            }
        } catch (Exception e) {
            // Lookup failures, for example a missing color resource, also return def.
            return def;
        }
    }

    public static CharSequence getText(TypedArray a, int index, CharSequence defaultValue) {
        String result = a.getString(index);
        // A null string, as for an unset index, gives defaultValue.
        return result != null ? result : defaultValue;
    }

    public static CharSequence getText(TintTypedArray a, int index, CharSequence defaultValue) {
        String result = a.getString(index);
        return result != null ? result : defaultValue;
    }

    public static int getAttrType(TypedArray a, int index) {
        // TypedArray.getType exists only from Lollipop; older versions read the type from
        // peekValue.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return a.getType(index);
        } else {
            TypedValue tv = a.peekValue(index);
            // A missing value reports TYPE_NULL.
            return tv == null ? TypedValue.TYPE_NULL : tv.type;
        }
    }

    public static int spToPx(Context context, int sp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the same rounding as dpToPx, with the user's font scale applied through the sp
        // unit.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics) + 0.5f);
    }

    public static int getTextColorPrimary(Context context, int def) {
        return resolveColor(context, android.R.attr.textColorPrimary, def);
    }

    public static int getTextColorSecondary(Context context, int def) {
        return resolveColor(context, android.R.attr.textColorSecondary, def);
    }

    public static int getWindowBackground(Context context, int def) {
        return resolveColor(context, android.R.attr.windowBackground, def);
    }
}
