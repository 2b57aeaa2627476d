/*
 * Pairs a header text view with a content text view, both inflated from one layout. When built
 * from XML, the two-argument constructor fills them from the TextValueVertical styleable: texts,
 * colors, and an all-caps flag for the header, with the content set bold. Afterwards
 * setHeaderValue and setContentValue replace either text from a String or a string resource id.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.R;

public class TextviewValueVertical extends LinearLayout {

    private Context context;

    private TextView headerView;

    private TextView contentView;

    public TextviewValueVertical(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public TextviewValueVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

        // Read after initViews so both text views exist; the array is recycled once every
        // attribute has been applied.
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable
                .TextValueVertical);

        final String textHeader = a.getString(R.styleable.
                TextValueVertical_textvalue_ver_textHeader);
        if (textHeader != null) {
            headerView.setText(textHeader);
        }

        // -1 is the fallback meaning no color was given, and in that case the layout's own color
        // stays.
        final int textHeaderColor = a.getColor(R.styleable.
                TextValueVertical_textvalue_ver_textHeaderColor, -1);
        if (textHeaderColor != -1) {
            headerView.setTextColor(textHeaderColor);
        }

        final boolean isAllCapHeader = a.getBoolean(R.styleable.
                TextValueVertical_textvalue_ver_header_all_cap, false);
        // Always applied, so without the attribute the header is explicitly set to not all caps.
        headerView.setAllCaps(isAllCapHeader);

        final String textContent = a.getString(R.styleable.
                TextValueVertical_textvalue_ver_textContent);

        if (textContent != null) {
            contentView.setText(textContent);
        }

        final int textContentColor = a.getColor(R.styleable.
                TextValueVertical_textvalue_ver_textContentColor, -1);
        if (textContentColor != -1) {
            contentView.setTextColor(textContentColor);
        }

        // The bold attribute is read, but the content is always bold
        final boolean isContentBold = a.getBoolean(R.styleable.
                TextValueVertical_textvalue_ver_content_bold, false);
        contentView.setTypeface(null, Typeface.BOLD);
        a.recycle();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.widget_textview_verticle, this);
        headerView = findViewById(R.id.widget_textvalue_header);
        contentView = findViewById(R.id.widget_textvalue_text);

    }

    /**
     * Null and any type other than String or Integer are ignored. An Integer is treated as a
     * string resource id and goes through TextView.setText(int); parsing its own string form
     * yields the same int.
     */
    public <T> void setHeaderValue(T value) {
        if (value == null) return;
        if (value instanceof String) {
            headerView.setText(String.valueOf(value));
        } else if (value instanceof Integer) {
            headerView.setText(Integer.parseInt(String.valueOf(value)));
        }
    }

    /**
     * Same rules as setHeaderValue, applied to the content view.
     */
    public <T> void setContentValue(T value) {
        if (value == null) return;
        if (value instanceof String) {
            contentView.setText(String.valueOf(value));

        } else if (value instanceof Integer) {
            contentView.setText(Integer.parseInt(String.valueOf(value)));
        }
    }
}
