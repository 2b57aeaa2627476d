/*
 * An AppCompat edit text that uses FontManager.typeface and keeps its own list of every added
 * TextWatcher, so removeAllWatchers can detach them all in one call. A watcher that also
 * implements OnEditorActionListener is installed as the editor action listener, replacing any
 * earlier one.
 */
package com.peltafen.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.base.base.FontManager;

import java.util.ArrayList;

public class ExtendedEditText extends AppCompatEditText {
    /**
     * Created lazily by the first added watcher and set back to null by removeAllWatchers.
     */
    private ArrayList<TextWatcher> watchers = null;

    public ExtendedEditText(Context context) {
        super(context);
        initTypeface(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(context);
    }

    private void initTypeface(Context context) {
        setTypeface(FontManager.typeface);
    }

    /**
     * Behaves exactly like addTextChangedListener; adding one watcher twice registers it twice.
     */
    public void addWatcher(TextWatcher listener) {
        if (watchers == null) watchers = new ArrayList<>();
        watchers.add(listener);
        super.addTextChangedListener(listener);
        if (listener instanceof OnEditorActionListener) {
            this.setOnEditorActionListener((OnEditorActionListener) listener);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher listener) {
        if (watchers == null) watchers = new ArrayList<>();
        watchers.add(listener);
        super.addTextChangedListener(listener);
        if (listener instanceof OnEditorActionListener) {
            this.setOnEditorActionListener((OnEditorActionListener) listener);
        }
    }

    /**
     * Removes through the superclass so the list is not changed while it is being iterated.
     */
    public void removeAllWatchers() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }

    /**
     * An Integer is taken as a string resource id, and any other value goes through toString, so
     * value must not be null.
     */
    public <T> void setTextValue(T value) {
        if (value instanceof Integer) setText((int) value);
        else setText(value.toString());
    }

    /**
     * Replaces every existing input filter with a single length limit.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(filters);
    }

    @Override
    public void removeTextChangedListener(TextWatcher listener) {
        if (watchers != null) {
            int indexOfWatcher = watchers.indexOf(listener);
            if (indexOfWatcher >= 0) watchers.remove(indexOfWatcher);
        }
        super.removeTextChangedListener(listener);
    }
}
