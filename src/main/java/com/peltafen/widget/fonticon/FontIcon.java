package com.peltafen.widget.fonticon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows one icon glyph, given as a string resource (the fa_* strings).
 */
public class FontIcon extends AppCompatTextView {

    public FontIcon(Context context) {
        super(context);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
