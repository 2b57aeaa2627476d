/*
 * Settings row with a title, an optional description and a right-hand icon, inflated from one
 * layout. When created from XML, the two-argument constructor reads text, colors, icon, tint and
 * rotation from the SettingItemView styleable and applies them, hiding the description when no
 * hint is given. The one-argument constructor applies none of this. Afterwards the public fields
 * and setters restyle the children directly, and setChecked turns the icon into a checkbox
 * indicator.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import unnamed.R;

public class SettingItemView extends LinearLayout {

    public ExtendedTextView titleView;

    public ExtendedTextView descView;

    public ImageView iconView;

    public SettingItemView(Context context) {
        super(context);
        initViews();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Attributes are read only after initViews so the child views already exist; the
        // TypedArray is recycled once everything is applied.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String title = ta.getString(R.styleable.SettingItemView_android_text);
        if (title != null) {
            titleView.setText(title);
        }
        int titleColor = ta.getColor(R.styleable.SettingItemView_android_textColor, ContextCompat.getColor(context, R.color.textColor));
        titleView.setTextColor(titleColor);
        String desc = ta.getString(R.styleable.SettingItemView_android_hint);
        if (desc == null || desc.isEmpty()) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(desc);
        }
        int descColor = ta.getColor(R.styleable.SettingItemView_android_textColorHint, ContextCompat.getColor(context, R.color.textColorSub));
        descView.setTextColor(descColor);
        Drawable icon = ta.getDrawable(R.styleable.SettingItemView_android_drawableRight);
        iconView.setImageDrawable(icon);
        // Read with getInt, with the theme text color as fallback, and applied as a plain color
        // filter on the icon.
        int iconTint = ta.getInt(R.styleable.SettingItemView_android_tint, ContextCompat.getColor(context, R.color.textColor));
        iconView.setColorFilter(iconTint);
        // Degrees; 0 leaves the icon unrotated.
        int rotation = ta.getInt(R.styleable.SettingItemView_icon_rotation, 0);
        iconView.setRotation(rotation);
        ta.recycle();
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.widget_setting_item_view, this);
        iconView = root.findViewById(R.id.icon_right);
        titleView = root.findViewById(R.id.text_main);
        descView = root.findViewById(R.id.text_desc);
        descView.setItalic();
    }

    public void setIconRes(@DrawableRes int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setIconTint(int tint) {
        iconView.setColorFilter(tint);
    }

    /**
     * Swaps icon and tint together: checked shows ic_checked in positive_btn_bg, unchecked shows
     * ic_check_box in gray_dark_sub.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setIconTint(ContextCompat.getColor(getContext(), R.color.positive_btn_bg));
            setIconRes(R.drawable.ic_checked);
        } else {
            setIconTint(ContextCompat.getColor(getContext(), R.color.gray_dark_sub));
            setIconRes(R.drawable.ic_check_box);
        }
    }

    /**
     * Passes both values on unchanged. The description is set even if the constructor hid it,
     * because its visibility is not touched here.
     */
    public <T> void setTexts(T title, T desc) {
        titleView.setTextValue(title);
        descView.setTextValue(desc);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setDescColor(int color) {
        descView.setTextColor(color);
    }

    public void setDescTextSize(float sizeSp) {
        descView.setTextSize(sizeSp);
    }

    public void setTitleTextSize(float sizeSp) {
        titleView.setTextSize(sizeSp);
    }
}
