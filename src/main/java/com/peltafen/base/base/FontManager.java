/*
 * Loads one Roboto typeface from the app assets into a shared static field, which stays null until
 * loadFont runs.
 */
package com.peltafen.base.base;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    public static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
    public static Typeface typeface;

    public static void loadFont(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
    }
}
