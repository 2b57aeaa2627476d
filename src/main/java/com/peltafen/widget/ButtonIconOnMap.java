package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round icon button drawn over the map; the icon is tinted with a state colour.
 */
public class ButtonIconOnMap extends AppCompatImageView {

    public ButtonIconOnMap(Context context) {
        super(context);
    }

    public ButtonIconOnMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonIconOnMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTintColor(@ColorInt int color) {
        setColorFilter(color);
    }

    public void setIconAndColor(@DrawableRes int icon, @ColorInt int color) {
        setImageResource(icon);
        setTintColor(color);
    }
}
