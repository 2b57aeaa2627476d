/*
 * Compound RelativeLayout that inflates an address row with a name text, an address text, start
 * and end icons and an icon container. Both constructors run initView, which binds each child by
 * id once and hides the icon container. The getters and setters then read or change those bound
 * children directly.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.R;

public class ToAddressLayout extends RelativeLayout {

    public ExtendedTextView nameText;
    private ExtendedTextView addressText;
    private ImageView startIcon;
    private ImageView endIcon;

    private Context context;

    public View iconLayout;

    public ToAddressLayout(Context context) {
        super(context);
        initView();
    }

    public ToAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.context = getContext();
        inflate(context, R.layout.widget_to_address, this);
        addressText = findViewById(R.id.ToAddressLayout_address);
        nameText = findViewById(R.id.ToAddressLayout_name);
        startIcon = findViewById(R.id.ToAddressLayout_start_icon);
        endIcon = findViewById(R.id.ToAddressLayout_end_icon);
        iconLayout = findViewById(R.id.ToAddressLayout_icon_layout);
        // The row shows only its texts until a caller makes the public iconLayout visible again.
        iconLayout.setVisibility(View.GONE);
    }

    public ImageView getEndIcon() {
        return endIcon;
    }

    public ImageView getStartIcon() {
        return startIcon;
    }

    public ImageView getStartIconView() {
        return startIcon;
    }

    /**
     * Returns the shown text trimmed of surrounding whitespace, e.g. "  Main St " becomes "Main
     * St".
     */
    public String getAddress() {
        return addressText.getText().toString().trim();
    }

    public ExtendedTextView getAddressText() {
        return addressText;
    }

    public ExtendedTextView getAddressView() {
        return addressText;
    }

    public void applyBackground(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }

    public void makeBold() {
        addressText.setTypeface(null, Typeface.BOLD);
    }

    public void setStartIconResource(int startIconRes) {
        // Passes 0 as the colour so setStartIcon skips the colour filter.
        setStartIcon(startIconRes, 0);
    }

    public void setSingleLineMode() {
        addressText.setSingleLine();
    }

    public void setStartIconPadding(int padding) {
        startIcon.setPadding(padding, padding, padding, padding);
    }

    /**
     * colorRes goes straight to setColorFilter as the colour value, multiplied over the image; 0
     * skips the call, so a filter set by an earlier call stays in place.
     */
    public void setStartIcon(int startIconRes, int colorRes) {
        startIcon.setImageResource(startIconRes);
        if(colorRes != 0) {
            startIcon.setColorFilter(colorRes, PorterDuff.Mode.MULTIPLY);
        }
    }

    public <T> void setAddress(T value) {
        // null is ignored and keeps the current text; an Integer is handed to setText as that
        // Integer rather than as its toString() text, and any other type is shown through
        // toString().
        if(value == null) return;
        if(value instanceof Integer) {
            Integer address = (Integer)value;
            addressText.setText(address);
            return;
        }
        addressText.setText(value.toString());
    }

    public void setAddressColor(int color) {
        addressText.setTextColor(color);
    }
}
