/*
 * Composite row of an icon, a label and a value, inflated from one layout into this LinearLayout
 * and exposed through getters. Setters style or fill those children. Label and value accept either
 * a string resource id or any object, and the icon can be tinted from a color resource.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import unnamed.R;

public class PriceLayout extends LinearLayout {

    private Context context;

    private ImageView iconView;

    private ExtendedTextView labelView;

    private ExtendedTextView valueView;

    public View contentView;

    public PriceLayout(Context context) {
        super(context);
        initViews();
    }

    public PriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        context = getContext();
        inflate(context, R.layout.widget_price_layout, this);
        // The first child added by inflation; setContentVisibility toggles this child, not the
        // layout itself.
        contentView = getChildAt(0);
        labelView = findViewById(R.id.SaleValueLayout_label);
        valueView = findViewById(R.id.SaleValueLayout_value);
        iconView = findViewById(R.id.SaleValueLayout_icon);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public ExtendedTextView getLabelView() {
        return labelView;
    }

    public ExtendedTextView getValueView() {
        return valueView;
    }

    public void setBackgroundRes(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }

    public void setValueBold() {
        valueView.setTypeface(null, Typeface.BOLD);
    }

    public void setIconRes(int iconRes) {
        setIconResWithTint(iconRes, 0);
    }

    /**
     * A colorRes of 0 skips tinting and leaves any earlier color filter in place; otherwise the
     * resolved color multiplies the image pixels.
     */
    public void setIconResWithTint(int iconRes, int colorRes) {
        iconView.setImageResource(iconRes);
        if (colorRes != 0) {
            iconView.setColorFilter(ContextCompat.getColor(getContext(), colorRes),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Null is ignored. An Integer goes to TextView.setText(int) and is resolved as a string
     * resource id, so passing 5 looks up resource 5 instead of showing "5"; any other type shows
     * its toString().
     */
    public <T> void setLabelValue(T labelValue) {
        if (labelValue == null) return;
        if (labelValue instanceof Integer) {
            labelView.setText((int) labelValue);
        } else {
            labelView.setText(labelValue.toString());
        }
    }

    public void setValueSingleLine() {
        valueView.setSingleLine();
    }


    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Same rules as setLabelValue, applied to the value view.
     */
    public <T> void setValueText(T textValue) {
        if (textValue == null) return;
        if (textValue instanceof Integer) {
            valueView.setText((int) textValue);
        } else {
            valueView.setText(textValue.toString());
        }
    }

    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }
}
