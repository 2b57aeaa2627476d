/*
 * A settings-style row with an optional title icon, a bold title, a value area, a trailing next
 * icon and an optional expandable view placed below the row. The constructor reads the
 * ExpandableRowLayout attributes in a fixed order: the next icon is set up before the value,
 * because initValue right-aligns the value container when the next icon container is gone. The
 * value is a child created in code, an edit text or a text view, and later accessors find it as
 * child 0 of its container. Row clicks reach the expandable click listener only once an expandable
 * view exists; showing or hiding that view is left to the listener.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import unnamed.R;

public class ExpandableRowLayout extends RelativeLayout implements View.OnClickListener {
    private ExtendedTextView titleText = null;
    private View expandableView;
    private ImageView titleIcon;
    private int expandableLayoutId;
    private OnClickListener clickListener;
    private RelativeLayout rowView;
    private Context context;

    private boolean editable;

    private RelativeLayout
            valueContainer,
            nextIconContainer;

    public ExpandableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        inflate(context, R.layout.widget_expandable_row_layout, this);
        TypedArray attributrs = context.obtainStyledAttributes(attrs, R.styleable.ExpandableRowLayout);

        rowView = findViewById(R.id.ExpandableRowLayout_row_view);

        initTitleIcon(attributrs);
        initTitle(attributrs);
        initNextIcon(attributrs);
        initValue(attributrs);
        initExpandable(attributrs);

        attributrs.recycle();
    }

    /**
     * The icon is a square of the ic_size_small dimension, truncated to whole pixels, centred in
     * its container.
     */
    private ImageView createIcon() {
        ImageView icon = new ImageView(context);
        int dimen = (int) context.getResources().getDimension(R.dimen.ic_size_small);
        LayoutParams iconParams = new LayoutParams(dimen, dimen);
        iconParams.addRule(CENTER_IN_PARENT);
        icon.setLayoutParams(iconParams);
        icon.setAdjustViewBounds(true);

        return icon;
    }

    /**
     * Builds the editable value used when isEditable is true: dark grey, body-two size in raw
     * pixels, plain text input.
     */
    private ExtendedEditText createEditText() {
        ExtendedEditText editText = new ExtendedEditText(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_IN_PARENT);
        editText.setLayoutParams(layoutParams);
        editText.setTextColor(ContextCompat.getColor(context, R.color.gray_dark));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) context.getResources().getDimension(R.dimen.font_body_two));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        return editText;
    }

    /**
     * Builds the read-only value used otherwise, in the primary colour at the same size as the
     * edit text.
     */
    private ExtendedTextView createValueView() {
        ExtendedTextView textView = new ExtendedTextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) context.getResources().getDimension(R.dimen.font_body_two));

        return textView;
    }

    /**
     * An id of 0 means no expandable layout. Inflating with a null parent leaves the layout's root
     * without layout params; setExpandableView supplies its own. The view starts out GONE.
     */
    private void initExpandable(TypedArray xmlAttrs) {
        expandableLayoutId = xmlAttrs.getResourceId(R.styleable.ExpandableRowLayout_expanableLayout, 0);
        if (expandableLayoutId != 0) {
            expandableView = RelativeLayout.inflate(context, expandableLayoutId, null);
            expandableView.setVisibility(GONE);
            setExpandableView(expandableView);
        }
    }

    private void initNextIcon(TypedArray xmlAttrs) {
        RelativeLayout.LayoutParams nextParams;
        nextIconContainer = findViewById(R.id.ExpandableRowLayout_icon_next);

        View nextView = null;
        // The attribute is first treated as a layout. If that throws Resources.NotFoundException
        // or InflateException,
        // it is read as a drawable and shown in a small centred icon.
        try {
            int drawable = xmlAttrs.getResourceId(R.styleable.ExpandableRowLayout_expandableRowLayoutNextIcon, 0);
            if (drawable != 0) {
                nextView = RelativeLayout.inflate(context, drawable, null);
                // A layout-based next icon is as wide as the button_width dimension, wraps its
                // height and is centred in the container.
                nextParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.button_width), LayoutParams.WRAP_CONTENT);
                nextParams.addRule(CENTER_IN_PARENT);
                nextView.setLayoutParams(nextParams);
                nextIconContainer.addView(nextView);
            } else {
                nextIconContainer.setVisibility(GONE);
            }
        } catch (Resources.NotFoundException | InflateException ignored) {
            Drawable drawable = xmlAttrs.getDrawable(R.styleable.ExpandableRowLayout_expandableRowLayoutNextIcon);
            if (drawable != null) {
                nextView = createIcon();
                ((ImageView) nextView).setImageDrawable(drawable);
                nextIconContainer.addView(nextView);
            } else {
                nextIconContainer.setVisibility(GONE);
            }
        }

        // Covers any path that added nothing, so an empty container never takes room beside the
        // value.
        if (nextView == null) {
            nextIconContainer.setVisibility(GONE);
        }
    }

    private void initTitle(TypedArray xmlAttrs) {
        titleText = findViewById(R.id.title_text);
        titleText.setBold();
        String title = xmlAttrs.getString(R.styleable.ExpandableRowLayout_expandableRowLayoutTitle);
        titleText.setText(title);
    }

    private void initTitleIcon(TypedArray xmlAttrs) {
        titleIcon = findViewById(R.id.ExpandableRowLayout_icon_title);
        // Without a title icon attribute the image view is GONE until setTitleIcon makes it
        // visible.
        Drawable iconDream = xmlAttrs.getDrawable(R.styleable.ExpandableRowLayout_expandableRowLayoutTitleIcon);
        if (iconDream != null) {
            titleIcon.setImageDrawable(iconDream);
        } else {
            titleIcon.setVisibility(GONE);
        }
    }

    private void initValue(TypedArray xmlAttrs) {
        valueContainer = findViewById(R.id.ExpandableRowLayout_value_item);

        // Relies on initNextIcon having run. With no next icon, the value container is pinned to
        // the parent's right edge and centred vertically, replacing the layout params it had from
        // the inflated layout.
        if (nextIconContainer.getVisibility() == GONE) {
            LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueParams.addRule(ALIGN_PARENT_RIGHT);
            valueParams.addRule(CENTER_VERTICAL);
            valueContainer.setLayoutParams(valueParams);
        }

        editable = xmlAttrs.getBoolean(R.styleable.ExpandableRowLayout_isEditable, false);
        TextView value;
        if (editable) {
            value = createEditText();
        } else {
            value = createValueView();
        }
        // The value view becomes child 0 of valueContainer; setValueText and getValueView depend
        // on that position.
        valueContainer.addView(value);
        String valueString = xmlAttrs.getString(R.styleable.ExpandableRowLayout_expandableRowLayoutValue);
        value.setText(valueString);
    }

    /**
     * Only replaces the reference used by the title setters and getTitleView; the given view is
     * not added to the layout.
     */
    public void setTitleView(ExtendedTextView titleView) {
        this.titleText = titleView;
    }

    public void setValueText(String value) {
        View child = valueContainer.getChildAt(0);
        if (child instanceof TextView) {
            ((TextView) child).setText(value);
        }
    }

    /**
     * Removes any previous expandable view, then adds the new one below the row with 8 pixel top
     * and bottom margins (raw pixels, not dp). It also routes row clicks to onClick, which is
     * where the expandable click listener gets its events.
     */
    public void setExpandableView(View expandableLayout) {
        if (expandableView != null) {
            removeView(expandableView);
        }
        RelativeLayout.LayoutParams expandableParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        expandableParams.addRule(BELOW, R.id.ExpandableRowLayout_row_view);
        expandableParams.topMargin = 8;
        expandableParams.bottomMargin = 8;
        addView(expandableLayout, expandableParams);
        expandableView = expandableLayout;

        rowView.setOnClickListener(this);
    }

    public View getExpandableView() {
        return expandableView;
    }

    /**
     * Returns null when the first child is not an ImageView, as with an icon inflated from a
     * layout or an empty container.
     */
    public ImageView getNextIcon() {
        View child = nextIconContainer.getChildAt(0);
        if (child instanceof ImageView) {
            return (ImageView) child;
        }
        return null;
    }

    public RelativeLayout getNextIconContainer() {
        return nextIconContainer;
    }

    public ExtendedTextView getTitleView() {
        return titleText;
    }

    public TextView getValueView() {
        View child = valueContainer.getChildAt(0);
        if (child instanceof TextView) {
            return (TextView) valueContainer.getChildAt(0);
        }
        return null;
    }

    /**
     * These change clickability of the whole layout, not of the row view that carries the click
     * listener.
     */
    public void disable() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        // With no expandable view the click is dropped. The listener receives the row view as v.
        if (expandableView == null) return;

        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void enable() {
        setClickable(true);
        setFocusable(true);
    }

    public void setTitleIcon(int resourceId) {
        titleIcon.setVisibility(VISIBLE);
        titleIcon.setImageResource(resourceId);
    }

    /**
     * Both tint methods apply the colour the same way, as a colour filter on the title icon.
     */
    public void setTitleIconTint(int color) {
        titleIcon.setColorFilter(color);
    }

    public void setTitleIconColorFilter(int color) {
        titleIcon.setColorFilter(color);
    }

    public void setExpandableClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * An iconId of -1 hides the next icon and pins the value to the right edge as initValue does.
     * Any other id shows the container but changes only a first child that is an ImageView; an
     * icon inflated from a layout stays as it is, yet is still shown.
     */
    public void setNextIcon(int iconId, int tintColor) {
        if (iconId == -1) {
            nextIconContainer.setVisibility(GONE);
            LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueParams.addRule(ALIGN_PARENT_RIGHT);
            valueParams.addRule(CENTER_VERTICAL);
            valueContainer.setLayoutParams(valueParams);
        } else {
            nextIconContainer.setVisibility(VISIBLE);
            View child = nextIconContainer.getChildAt(0);
            if (child instanceof ImageView) {
                ImageView iconView = (ImageView) child;
                iconView.setImageResource(iconId);
                iconView.setColorFilter(tintColor);
            }
        }
    }

    /**
     * Clears whatever icon was there and adds the given view centred. The CENTER_IN_PARENT rule is
     * added to the caller's own params object.
     */
    public void setNextIconView(View view, LayoutParams params) {
        nextIconContainer.removeAllViews();
        nextIconContainer.setVisibility(VISIBLE);
        params.addRule(CENTER_IN_PARENT);
        nextIconContainer.addView(view, params);
    }

    public void setTitle(int title) {
        titleText.setText(title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The size is in raw pixels.
     */
    public void setTitleTextSize(int size) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }
}
