/*
 * Shows a name, an address with a tintable icon, and a location area from an inflated layout. It
 * provides setters that fill and style the address text and the icon. The name text, location text
 * and location view are public fields that callers change directly, while the address and the icon
 * go through methods.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import unnamed.R;

public class FromAddressLayout extends RelativeLayout {

    private Context context;
    
    private ExtendedTextView addressText;
    public ExtendedTextView locationText;
    private ImageView iconView;
    private ImageView imgMap;
    public View locationView;

    public FromAddressLayout(Context context) {
        super(context);
        initViews();
    }

    public FromAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The context is read from getContext before inflating, because the field is unset until
        // this point.
        context = getContext();
        RelativeLayout.inflate(this.context, R.layout.widget_from_address, this);
        nameText = findViewById(R.id.FromAddressLayout_name);
        addressText = findViewById(R.id.FromAddressLayout_address);
        iconView = findViewById(R.id.FromAddressLayout_icon);
        imgMap = findViewById(R.id.FromAddressLayout_icon_map);
        locationView = findViewById(R.id.FromAddressLayout_show_location);
        locationText = findViewById(R.id.FromAddressLayout_show_location_text);
    }

    public ExtendedTextView nameText;

    public ImageView getIconView() {
        return iconView;
    }

    public String getAddress() {
        // The text is trimmed, so an address of only spaces returns an empty string.
        return addressText.getText().toString().trim();
    }

    public ExtendedTextView getAddressView() {
        return addressText;
    }

    public void setBackgroundRes(@DrawableRes int resource) {
        setBackgroundResource(resource);
    }

    public void setAddressBold(){
        addressText.setTypeface(null, Typeface.BOLD);
    }

    public void setIconResource(@DrawableRes int resource) {
        // Passing 0 as the tint skips setColorFilter, so a filter set by an earlier tinted call
        // stays on the icon.
        setIconAndTint(resource, 0);
    }

    public void setIconAndTint(@DrawableRes int iconId, @ColorInt int colorTint) {
        iconView.setImageResource(iconId);
        // A tint of 0 means no tint; since 0 is also fully transparent black, that color cannot be
        // applied through this method. MULTIPLY multiplies each icon pixel by the tint.
        if(colorTint != 0){
            iconView.setColorFilter(colorTint, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setAddressSingleLine() {
        // This goes through ExtendedTextView's override, so the address shows one line ending in
        // an ellipsis.
        addressText.setSingleLine();
    }

    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    public <T> void setAddress(T message) {
        if (message == null) {
            return;
        }
        // An Integer is taken as a string resource id and other values are shown through toString;
        // null leaves the old address in place.
        if (message instanceof Integer) {
            addressText.setText((Integer) message);
        } else {
            addressText.setText(message.toString());
        }
    }

    public void setAddressColor(@ColorInt int textColor) {
        addressText.setTextColor(textColor);
    }
    
    public <T> void setLocationText(T text){
        // The call does nothing when the value is null or the location text view was not found in
        // the layout.
        if ((text != null ) && locationText != null){
            locationText.setTextValue(text);
        }
    }

    public void setLocationVisibility(int visibility){
        locationView.setVisibility(visibility);
    }
}
