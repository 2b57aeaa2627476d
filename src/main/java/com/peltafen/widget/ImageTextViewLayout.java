/*
 * A label with an optional leading icon, built by inflating one layout into a RelativeLayout and
 * styled from XML attributes. Callers change the text, color and icon afterwards through its
 * setters.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.R;

public class ImageTextViewLayout extends RelativeLayout {
    private ExtendedTextView textView;
    private ImageView icon;
    private Context context;

    public ImageTextViewLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.context = getContext();
        inflate(context, R.layout.widget_image_textview, this);
        textView = findViewById(R.id.ImageTextViewLayout_TextView);
        icon = findViewById(R.id.ImageTextViewLayout_Image);
    }

    public ImageView getIcon() {
        return icon;
    }

    public String getText() {
        return textView.getText().toString().trim();
    }

    public ExtendedTextView getTextView() {
        return textView;
    }

    public void setBackgroundRes(final int mResource) {
        setBackgroundResource(mResource);
    }

    public void makeBold() {
        this.textView.setTypeface(null, Typeface.BOLD);
    }

    public void setIconResource(int iconID) {
        // A tint of 0 means no new filter is set; any earlier color filter stays on the icon.
        setIconWithTint(iconID, 0);
    }

    public void setIconWithTint(int icon, int tintColor) {
        this.icon.setImageResource(icon);
        if (tintColor != 0) {
            this.icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setSingleLineText() {
        this.textView.setSingleLine();
    }

    public void setIconPadding(int padding) {
        this.icon.setPadding(padding, padding, padding, padding);
    }

    public <T> void setText(T text) {
        // A null value leaves the current text unchanged.
        if (text == null)
            return;

        // An Integer is treated as a string resource id. Any other value is shown through
        // toString.
        if (text instanceof Integer)
            this.textView.setText((Integer) text);
        else
            this.textView.setText(text.toString());
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public ImageTextViewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewLayout);

        // Without an icon drawable the icon is set to GONE, so the text takes up its space.
        Drawable src = a.getDrawable(R.styleable.ImageTextViewLayout_ImageTextViewIcon);

        if (src != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(src);
        } else {
            icon.setVisibility(GONE);
        }

        String text = a.getString(R.styleable.ImageTextViewLayout_ImageTextViewText);
        textView.setText(text);

        // If the attribute is absent, the layout's own text color stays.
        int textColor = a.getColor(R.styleable.ImageTextViewLayout_ImageTextViewTextColor, -1);
        if (a.hasValue(R.styleable.ImageTextViewLayout_ImageTextViewTextColor))
            textView.setTextColor(textColor);

        // Set font size
        float mTextSizeFont = getResources().getDimension(R.dimen.font_body_one);
        // The fallback dimension is in pixels, matching the COMPLEX_UNIT_PX used to apply it.
        float textSizeOfTextView = a.getDimension(R.styleable.ImageTextViewLayout_android_textSize, mTextSizeFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeOfTextView);

        boolean allCap = a.getBoolean(R.styleable.ImageTextViewLayout_ImageTextViewTextAllCaps, false);
        textView.setAllCaps(allCap);

        // As with text color, an absent attribute leaves the icon untinted.
        int tint = a.getColor(R.styleable.ImageTextViewLayout_ImageTextViewTint, -1);
        if (a.hasValue(R.styleable.ImageTextViewLayout_ImageTextViewTint))
            icon.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);

        a.recycle();
    }
}
