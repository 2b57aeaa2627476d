/*
 * Horizontal strip of tabs tied to a ViewPager. setViewPager creates one equal-width text tab per
 * adapter page, titled from getPageTitle, and installs an internal page listener. Page scrolling
 * reaches scrollToTab through that relay; scrollToTab restyles every tab against the pager's
 * current item and scrolls the strip so the selected tab sits scrollOffset pixels from the left
 * edge. Tapping a tab selects its page and then calls any listener passed to setOnClickListener.
 * Page events are forwarded to the listener set by setPageListener, and the current position is
 * kept across save and restore through SavedState.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import unnamed.R;

public class TabViewPaper extends HorizontalScrollView {

    /**
     * Shared by every tab added in addTab: width 0 with weight 1, so the tabs split the width
     * equally.
     */
    private LinearLayout.LayoutParams tabLayoutParams;

    private final PageChangeRelay internalPageListener = new PageChangeRelay();

    private LinearLayout tabContainer;

    private Paint paint;

    private View.OnClickListener clickListener;

    private int currentPosition = 0;

    private float positionOffset = 0f;

    /**
     * Starts as 52 dp. The constructor converts it to pixels and then lets the pstsScrollOffset
     * attribute replace it.
     */
    private int scrollOffset = 52;

    /**
     * Last x passed to scrollTo, so repeated requests to scroll to the same place are skipped.
     */
    private int lastScrollX = 0;

    private ViewPager pager;

    /**
     * Index 0 is used for the selected tab and index 1 for all the others, so this array and
     * tabBackgroundRes each need at least two entries.
     */
    private int[] tabTextColorRes;

    private int[] tabBackgroundRes;

    private int tabCount;

    private ViewPager.OnPageChangeListener pageListener;

    public TabViewPaper(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewPaper(final Context context) {
        this(context, null);
    }

    public TabViewPaper(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Filling the viewport stretches the tab container to the full width when the tabs fit,
        // and setWillNotDraw(false) lets onDraw run for this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.
                styleable.PagerSlidingTabStrip);
        scrollOffset = a.getDimensionPixelSize(R.styleable.
                PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        tabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        tabTextColorRes = new int[]{R.color.tab_strip_active_text, R.
                color.vehicle_image_tint};
        tabBackgroundRes = new int[]{R.drawable.tabs_active, R.
                drawable.tabs_not_active};
    }

    private void addTab(final int position, final View view) {
        view.setFocusable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Selecting the page drives the relay, which restyles and scrolls the strip; the
                // extra click listener runs afterwards.
                pager.setCurrentItem(position);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // The shared weighted params passed here replace the params that createTab set on the
        // view.
        tabContainer.addView(view, position, tabLayoutParams);
    }

    private void createTab(final int position, final String title) {
        final ExtendedTextView tab = new ExtendedTextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_strip_inactive_text));

        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX and not scaled
        // again.
        final int textSize = (int) getResources().getDimension(R.dimen.font_title);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addTab(position, tab);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount == 0) {
            return;
        }

        // Tab bounds are queried but no indicator is drawn
        final View currentTab = tabContainer.getChildAt(currentPosition);
        currentTab.getLeft();
        currentTab.getRight();

        if (positionOffset > 0f && currentPosition < tabCount - 1) {

            final View nextTab = tabContainer.getChildAt(currentPosition + 1);
            nextTab.getLeft();
            nextTab.getRight();
        }
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the position is restored. If setViewPager has run, the layout pass that
        // requestLayout triggers lets the global layout listener reload the position from the
        // pager.
        currentPosition = savedState.scrollPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.scrollPosition = currentPosition;
        return savedState;
    }

    public void setScrollOffset(final int scrollOffsetValue) {
        this.scrollOffset = scrollOffsetValue;
        invalidate();
    }

    public void setTabTextColorRes(final int... tabTextColors) {
        this.tabTextColorRes = tabTextColors;
    }

    public void setTabBackgroundRes(final int... tabBackgrounds) {
        this.tabBackgroundRes = tabBackgrounds;
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        // An adapter is required because populateTabs reads its page count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // This replaces any listener the pager had; outside listeners go through setPageListener
        // and are forwarded.
        pager.setOnPageChangeListener(internalPageListener);
        populateTabs();
    }

    public void setPageListener(final ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        setPageListener(listener);
    }

    /**
     * Only stores the listener for tab taps; it is not attached to the strip itself.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Example: tab 2 with left 400, offset 0 and a scrollOffset of 104 px gives newScrollX 296.
     * Only the first tab at zero offset skips the subtraction, which keeps the strip at 0 there.
     */
    private void scrollToTab(final int tabPosition, final int positionOffsetPx) {
        // Styles are refreshed on every call, even when the scroll position does not change.
        updateTabStyles();
        if (tabCount == 0) {
            return;
        }
        final View selectedChild = tabContainer.getChildAt(tabPosition);
        int newScrollX = selectedChild.getLeft() + positionOffsetPx;

        if (tabPosition > 0 || positionOffsetPx > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    public void populateTabs() {
        tabContainer.removeAllViews();
        // Old tabs are cleared first, so repeated calls rebuild the strip instead of appending to
        // it. The weight sum equals the tab count, which matches weight 1 per tab.
        tabCount = pager.getAdapter().getCount();
        tabContainer.setWeightSum(tabCount);
        for (int i = 0; i < tabCount; i++) {
            // getPageTitle must return non-null for every page, since toString is called on the
            // result.
            final String title = pager.getAdapter().getPageTitle(i).toString();
            createTab(i, title);
        }

        updateTabStyles();

        // The listener is never removed here, so after every global layout the strip re-reads the
        // pager's current item and scrolls to it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                currentPosition = pager.getCurrentItem();
                scrollToTab(currentPosition, 0);
            }
        });

    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            final View v = tabContainer.getChildAt(i);
            if (v instanceof TextView) {
                // Tabs built by createTab are ExtendedTextView instances, and this cast relies on
                // that.
                final ExtendedTextView tab = (ExtendedTextView) v;
                tab.setTypeface(null, Typeface.BOLD);
                if (i == pager.getCurrentItem()) {
                    tab.setTextColor(ContextCompat.getColor(getContext(), tabTextColorRes[0]));
                    v.setBackgroundResource(tabBackgroundRes[0]);
                } else {
                    tab.setTextColor(ContextCompat.getColor(getContext(), tabTextColorRes[1]));
                    v.setBackgroundResource(tabBackgroundRes[1]);
                }
            }
        }
    }

    private class PageChangeRelay implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int state) {
            // When scrolling settles, snap the strip to the page the pager ended on.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(pager.getCurrentItem(), 0);
            }
            if (pageListener != null) pageListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffsetValue,
                                   final int positionOffsetPixelsValue) {
            // Positions without a tab, such as events that arrive before tabs exist, are ignored
            // and not forwarded.
            if (tabContainer.getChildAt(position) == null) {
                return;
            }
            currentPosition = position;
            positionOffset = positionOffsetValue;

            // Converts the page fraction into pixels of the current tab: 0.5 of a 200 px tab gives
            // 100, so the strip glides between tabs during a swipe.
            final int offsetPx =
                    (int) (positionOffsetValue * tabContainer.getChildAt(position).getWidth());
            scrollToTab(position, offsetPx);
            invalidate();

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffsetValue, positionOffsetPixelsValue);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

    }

    public static class SavedState extends BaseSavedState {
        /**
         * Written after the parent state and read back in the same order.
         */
        int scrollPosition;

        public SavedState(final Parcelable state) {
            super(state);
        }

        private SavedState(final Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public TabViewPaper.SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }
            @Override
            public TabViewPaper.SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

}
