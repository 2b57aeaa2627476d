/*
 * A compound button that inflates an icon-and-label layout into itself and routes every click
 * through a 500 ms debounce before the stored listener runs. The XML constructor reads the
 * styleable attributes once, chooses the vertical or horizontal layout, then styles the label,
 * icon, background and root gravity. Later calls to enable or disable it swap the stored listener,
 * clickability and the backgrounds of both the button and its inner root. initLayout must run
 * before anything touches root, icon or textView, since it assigns all three.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BleSupport;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.R;
import unnamed.LogHelper;

public class IconTextButton extends LinearLayout implements View.OnClickListener {
    public ImageView icon;
    private Lock lock;
    /**
     * Elapsed-realtime timestamp of the last click that was forwarded. Clicks that are dropped do
     * not move it.
     */
    private long lastClickTime;

    private LinearLayout root;
    private ExtendedTextView textView;

    /**
     * Listener that onClick forwards to after the debounce; the overridden setOnClickListener
     * writes it.
     */
    private OnClickListener clickListener;

    private Drawable background;

    public IconTextButton(Context context) {
        super(context);
        initLayout(R.layout.widget_icon_text_button_horizontal);
    }


    public IconTextButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is read in full and recycled at the end of this constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        int orientation = a.getInt(R.styleable.IconTextButton_android_orientation, LinearLayout.HORIZONTAL);
        // Only an explicit vertical value picks the vertical layout; a missing attribute defaults
        // to horizontal.
        if (orientation == LinearLayout.VERTICAL) {
            initLayout(R.layout.widget_icon_text_button_vertical);
        } else {
            initLayout(R.layout.widget_icon_text_button_horizontal);
        }

        String text = a.getString(R.styleable.IconTextButton_android_text);

        textView.setText(text);

        int textColor = a.getColor(R.styleable.IconTextButton_android_textColor, Color.BLACK);
        textView.setTextColor(textColor);

        boolean textAllCaps = a.getBoolean(R.styleable.IconTextButton_android_textAllCaps, true);
        textView.setAllCaps(textAllCaps);

        // The attribute size is in pixels, so the fallback dimension is also applied as
        // COMPLEX_UNIT_PX.
        float mTextSizeFont = getResources().getDimension(R.dimen.font_button_allcap);
        float textSize = a.getDimension(R.styleable.IconTextButton_android_textSize, mTextSizeFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Text gravity is applied to the inner ExtendedTextView
        int icbTextGravity = a.getInt(R.styleable.IconTextButton_icb_textGravity, -1);

        // The default of -1 leaves the layout's own gravity in place. Values 0, 1 and 2 map to
        // left, center and right, and any other non-negative value falls back to left.
        if (icbTextGravity >= 0) {
            int gravity = Gravity.LEFT;
            switch (icbTextGravity) {
                case 0:
                    gravity = Gravity.LEFT;
                    break;
                case 1:
                    gravity = Gravity.CENTER;
                    break;
                case 2:
                    gravity = Gravity.RIGHT;
                    break;
                default:
                    break;
            }
            textView.setGravity(gravity);
        }

        Drawable iconSrc = a.getDrawable(R.styleable.IconTextButton_android_src);

        if (iconSrc != null) {
            icon.setImageDrawable(iconSrc);
        } else {
            icon.setVisibility(View.GONE);
        }

        // validate icon tint
        int icbTint = a.getColor(R.styleable.IconTextButton_android_tint, -1);
        // A default of -1 is opaque white, so it cannot tell a missing tint from an explicit white
        // one; hasValue decides instead.
        if (a.hasValue(R.styleable.IconTextButton_android_tint)) {
            icon.setColorFilter(icbTint);
        }

        // Validate Background
        background = a.getDrawable(R.styleable.IconTextButton_android_background);
        // A plain color is moved onto the shape drawable so the button keeps its shape. The cast
        // relies on that resource inflating to a GradientDrawable. mutate() keeps the color change
        // from reaching other users of the same drawable state.
        if (background instanceof ColorDrawable) {
            //Use background shape
            setBackgroundResource(R.drawable.button_icon_text_vehicle_bkg);
            GradientDrawable gradientDrawable = (GradientDrawable) getBackground().mutate();
            int color = ((ColorDrawable) background).getColor();
            gradientDrawable.setColor(color);
        }

        // Remove the default background of the root layout
        boolean isRemoveDefaultDrawable = a.getBoolean(R.styleable.IconTextButton_icb_isRemoveDefaultBackground, false);
        // Both the attribute and BleSupport.isSupported() must be true; otherwise the root keeps
        // its layout background.
        if (isRemoveDefaultDrawable && BleSupport.isSupported()) {
            root.setBackground(null);
        }


        // Validate gravity
        int icbGravity = a.getInt(R.styleable.IconTextButton_android_gravity, Gravity.LEFT);
        root.setGravity(icbGravity);

        float angel = a.getFloat(R.styleable.IconTextButton_icb_icon_rotate, -1);
        // Only a positive angle is applied, so 0 or any negative value leaves the icon unrotated.
        if (angel > 0) {
            icon.setRotation(angel);
        }

        a.recycle();
    }

    private void initLayout(@LayoutRes int layout) {
        inflate(getContext(), layout, this);
        root = findViewById(R.id.root_widget_icon_text_button);
        icon = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        textView.setBold();

        lock = new ReentrantLock();
        // The view registers itself through super because the overridden setOnClickListener only
        // stores a listener. This keeps every click going through the debounce in onClick.
        super.setOnClickListener(this);
    }

    public void setDisabled(@DrawableRes int drawable) {
        // This clears the stored listener, so onClick does nothing until a new listener is set.
        setOnClickListener(null);
        setVisibility(VISIBLE);
        setClickable(false);
        applyBackground(drawable);
        root.setBackgroundResource(R.color.full_transperent);
    }

    public void enableWithListener(OnClickListener listener, @DrawableRes int... drawable) {
        setOnClickListener(listener);
        setVisibility(VISIBLE);
        setClickable(true);
        // Only the first drawable id is used. If none is passed, the button background stays as it
        // is.
        if (drawable != null && drawable.length >= 1) {
            applyBackground(drawable[0]);
        }
        root.setBackgroundResource(R.drawable.selector_item_bkg);
    }

    public void enable(@DrawableRes int... drawable) {
        // Reuses whatever listener is stored at this moment.
        enableWithListener(clickListener, drawable);
    }

    public ImageView getIcon() {
        return icon;
    }

    public View getRoot() {
        return root;
    }

    public ExtendedTextView getTextView() {
        return textView;
    }

    public void setIconTint(int color) {
        icon.setColorFilter(color);
    }

    public void setIcon(@DrawableRes int icon, @ColorInt int tintColor) {
        this.icon.setImageResource(icon);
        // A tintColor of 0 skips the filter, so any earlier tint stays on the icon.
        if (tintColor != 0) {
            this.icon.setColorFilter(tintColor);
        }
    }

    public void setIconResource(@DrawableRes int src) {
        icon.setImageResource(src);
    }

    public void applyBackground(int backgroundID) {
        // For example, a R.color id reports type name "color" and tints the shape. A drawable id
        // takes the else branch and replaces the whole background.
        String typeName = getResources().getResourceTypeName(backgroundID);
        String colorValue = "color";

        if (colorValue.equalsIgnoreCase(typeName)) {
            // Only a GradientDrawable takes the color, so any other background is replaced first.
            if (!(getBackground() instanceof GradientDrawable)) {
                setBackgroundResource(R.drawable.button_icon_text_vehicle_bkg);
            }
            GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
            int color = ContextCompat.getColor(getContext(), backgroundID);
            drawable.setColor(color);
        } else {
            super.setBackgroundResource(backgroundID);
        }
    }

    public void setRootClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Root clicks also enter onClick, so they share the same 500 ms debounce and the same
        // listener as the button.
        root.setOnClickListener(this);
    }


    public <T> void setText(T text) {
        textView.setTextValue(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        // This takes sp, whereas the XML size is applied in px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastClickTime;
            // Example: a click forwarded at 10000 ms, a second one at 10300 (delta 300) is
            // dropped, and a third one at 10600 (delta 600) is forwarded. The timestamp is taken
            // after the listener returns, so time spent inside the listener does not count toward
            // the window.
            if (delta >= 500) {
                LogHelper.logDebug("onClick: " + textView.getText().toString());
                clickListener.onClick(v);
                lastClickTime = SystemClock.elapsedRealtime();
            } else
                LogHelper.logDebug("onClick with < 500ms : " + textView.getText().toString());
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
