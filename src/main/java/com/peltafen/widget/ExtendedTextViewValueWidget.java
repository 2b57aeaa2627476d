/*
 * Builds a row of an icon, a title, a value, a right-hand text and a bottom divider from an
 * inflated layout, then styles each part from the ImageTextViewWidget XML attributes. Each text
 * part is hidden when its text attribute is absent, and colors, sizes, gravity and minimum height
 * are applied only when they are given. After construction, the title, value and right-text
 * setters route through ExtendedTextView.setTextValue, and background colors go to the inner
 * content layout rather than to this view.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import unnamed.R;
import unnamed.UiUtils;

public class ExtendedTextViewValueWidget extends LinearLayout {

    private LinearLayout contentLayout;
    private ImageView icon;
    private ExtendedTextView titleText;
    private ExtendedTextView valueText;
    private ExtendedTextView rightText;
    private View divider;
    /**
     * Both constructors assign this before calling initViews, which inflates the layout with it.
     */
    private Context context;

    public ExtendedTextViewValueWidget(Context context) {
        super(context);
        this.context = context;
        // Without attributes, every child keeps the visibility and styling of the inflated layout.
        initViews();
    }

    public ExtendedTextViewValueWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        // The array must not be read after recycle, so every read below comes before the recycle
        // call at the end.
        TypedArray array = this.context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewWidget);
        Drawable iconSrc = array.getDrawable(R.styleable.ImageTextViewWidget_it_img_src);
        if (iconSrc != null) {
            icon.setImageDrawable(iconSrc);
        } else {
            icon.setVisibility(GONE);
        }

        // Without the attribute no filter is applied.
        int iconColor = array.getColor(R.styleable.ImageTextViewWidget_it_img_color, -1);
        // The default -1 equals opaque white 0xFFFFFFFF, which is a real color, so hasValue rather
        // than the returned value decides whether a color is applied; the same holds for the other
        // colors below.
        if (array.hasValue(R.styleable.ImageTextViewWidget_it_img_color)) {
            icon.setColorFilter(iconColor);
        }

        String text = array.getString(R.styleable.ImageTextViewWidget_it_textview_text);
        if (text != null) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        } else {
            titleText.setVisibility(GONE);
        }

        int textColor = array.getColor(R.styleable.ImageTextViewWidget_it_textview_text_color, -1);
        if (array.hasValue(R.styleable.ImageTextViewWidget_it_textview_text_color)) {
            titleText.setTextColor(textColor);
        }

        // When the attribute is missing, getInt returns -1 and the content layout keeps the
        // gravity from the layout file.
        int alignRuleGravity = array.getInt(R.styleable.ImageTextViewWidget_android_gravity, -1);
        if (alignRuleGravity != -1) {
            contentLayout.setGravity(alignRuleGravity);
        }

        // getDimension returns pixels, hence COMPLEX_UNIT_PX; -1 marks a missing attribute, as it
        // does for the value and right sizes.
        float textSize = array.getDimension(R.styleable.ImageTextViewWidget_it_textview_text_size, -1);
        if (textSize != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The divider defaults to visible, and only an explicit false hides it.
        boolean displayDivider = array.getBoolean(R.styleable.ImageTextViewWidget_it_show_divider, true);
        if (!displayDivider) {
            divider.setVisibility(GONE);
        }

        String subText = array.getString(R.styleable.ImageTextViewWidget_it_textview_value);
        if (subText != null) {
            valueText.setVisibility(VISIBLE);
            valueText.setText(subText);
        } else {
            valueText.setVisibility(GONE);
        }
        // align the value text to the start
        boolean subViewAlignLeftIcon = array.getBoolean(R.styleable.ImageTextViewWidget_it_align_value_to_left, false);
        if (subViewAlignLeftIcon) {
            // Only true changes the gravity to START; false leaves the gravity from the layout
            // file in place.
            valueText.setGravity(Gravity.START);
        }

        int subTextColor = array.getColor(R.styleable.ImageTextViewWidget_it_textview_value_color, -1);
        if (array.hasValue(R.styleable.ImageTextViewWidget_it_textview_value_color)) {
            valueText.setTextColor(subTextColor);
        }

        boolean subTextBold = array.getBoolean(R.styleable.ImageTextViewWidget_it_textview_value_bold, false);
        if (subTextBold) {
            // Typeface.defaultFromStyle replaces the app font that ExtendedTextView applied with
            // the default bold family; the right text below gets the same treatment.
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            valueText.setTypeface(typeface);
        }

        float subTextSize = array.getDimension(R.styleable.ImageTextViewWidget_it_textview_value_size, -1);
        if (subTextSize != -1) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        }

        String right = array.getString(R.styleable.ImageTextViewWidget_it_textview_right);
        if (right != null) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(right);
        } else {
            rightText.setVisibility(GONE);
        }

        int rightColor = array.getColor(R.styleable.ImageTextViewWidget_it_textview_right_color, -1);
        if (array.hasValue(R.styleable.ImageTextViewWidget_it_textview_right_color)) {
            rightText.setTextColor(rightColor);
        }

        boolean rightBold = array.getBoolean(R.styleable.ImageTextViewWidget_it_textview_right_bold, false);
        if (rightBold) {
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            rightText.setTypeface(typeface);
        }

        float rightSize = array.getDimension(R.styleable.ImageTextViewWidget_it_textview_right_size, -1);
        if (rightSize != -1) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
        }

        // The pixel size is truncated to an int, so 48.7px becomes 48; -1 still marks a missing
        // attribute after the cast.
        int minHeightLayout = (int) array.getDimension(R.styleable.ImageTextViewWidget_it_view_min_height, -1);
        if (minHeightLayout != -1) {
            contentLayout.setMinimumHeight(minHeightLayout);
        }
        array.recycle();
    }

    private void initViews() {
        RelativeLayout.inflate(this.context, R.layout.widget_extended_textview_value, this);
        contentLayout = findViewById(R.id.img_textview_view_parent);
        icon = findViewById(R.id.img_textview_icon);
        titleText = findViewById(R.id.img_textview_text);
        valueText = findViewById(R.id.img_textview_value);
        rightText = findViewById(R.id.img_textview_right);
        divider = findViewById(R.id.view_bottom_divider);
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    public TextView getTitleView() {
        return titleText;
    }

    public String getValue() {
        return valueText.getText().toString();
    }

    public TextView getRightView() {
        return rightText;
    }

    public TextView getValueView() {
        return valueText;
    }

    public void setIconResource(@DrawableRes int resource) {
        icon.setImageResource(resource);
    }

    public <T> void setTitle(T message) {
        if (message == null) {
            return;
        }
        // A null title is ignored and the old text stays, unlike setValue, which hides the value
        // view on null.
        titleText.setTextValue(message);
    }

    public <T> void setRightText(T message) {
        if (message == null) {
            return;
        }
        rightText.setTextValue(message);
    }

    public <T> void setValue(T message) {
        if (message == null) {
            // For null the value view is hidden; any other value shows it and passes through
            // setTextValue, so an Integer is read as a string resource id.
            UiUtils.setViewVisibility(valueText, GONE);
        } else {
            UiUtils.setViewVisibility(valueText, VISIBLE);
            valueText.setTextValue(message);
        }
    }

    public void setValueRightVisibility(int visibility) {
        if (valueText != null) {
            // Takes a View visibility constant and applies it to the value and right texts
            // together.
            UiUtils.setViewVisibility(valueText, visibility);
        }
        if (rightText != null) {
            UiUtils.setViewVisibility(rightText, visibility);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Paints the inner content layout rather than this LinearLayout, so the widget's own
        // background is left as it was.
        contentLayout.setBackgroundColor(color);
    }
}
