package com.peltafen.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager; tapping a tab shows its page.
 */
public class SlidingTabLayout extends LinearLayout {
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout each tab is inflated from and the id of its text view; set before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setTabText(int index, String text) {
        ((TextView) getChildAt(index).findViewById(tabViewTextViewId)).setText(text);
    }
}
