/*
 * Shows activity history as two pager pages, trip statistics then trip details, under a date-range
 * header that opens HistoryFilterDialog. beforeInit must run before initViews, because it creates
 * tabFragments and fetches the host activity that initViews hands to the pages. A picked range
 * goes from onFilterChanged to applyDateRange, which rounds both calendars down to the hour,
 * shifts them by the server time delta into seconds, and sends them to the selected page with
 * onCommand. Switching pages sends the stored range with onEvent, and the statistics page reports
 * its total back through showTotalCount.
 */
package com.peltafen.sdriver.history;

import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.DateRange;
import unnamed.HistoryFilterDialog;
import unnamed.SearchPagerAdapter;
import unnamed.SessionPrefs;

/**
 * Chức năng lịch sử HĐ gồm 2 tab: Thống kê chuyến và chi tiết chuyến
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, HistoryFilterDialog.OnFilterChangeListener {
    /**
     * Thời gian bắt đầu (giây)
     */
    protected long fromTime;
    /**
     * Thời gian kết thúc (giây)
     */
    protected long toTime;
    /**
     * viewpager để bắn tập khoảng thời gian từ ngày cho chuyến chi tiết, tổng chuyến
     */
    protected ViewPager viewPager;

    private HistoryActivity hostActivity;
    /**
     * trang hiện tại đang mở
     */
    private int currentPosition = 0;

    /**
     * Last applied start and end, kept to seed the filter dialog; null until applyDateRange first
     * runs.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * fragment của 2 tab lịch sử hợp đồng
     */
    protected ArrayList<BaseLayoutView> tabFragments;

    protected TabLayout tabLayout;

    protected SearchPagerAdapter pagerAdapter;

    /**
     * Sent to the pages along with each range; nothing in this class assigns it.
     */
    private List<Byte> dateTypes;

    /**
     * Rounds the calendar in place down to the start of its hour, adds the server time delta in
     * milliseconds and returns epoch seconds; 14:37:12.500 with a delta of 2000 ms gives the
     * 14:00:00 instant plus 2 seconds.
     */
    private long fromDaySeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return (calendar.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000;
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(BaseFragment.createArgsWithTitle(0, R.string.history_title, R.layout.history_viewpager_layout, R.menu.history));
        return fragment;
    }

    /**
     * update view after picking new dates
     */
    private void applyDateRange(Calendar from, Calendar to) {
        // Moving to the first page fires TabPageListener.onPageSelected when the page actually
        // changes, which resets currentPosition to 0, so the command below reaches the statistics
        // page.
        viewPager.setCurrentItem(0);
        this.fromCalendar = from;
        setFromDateText(getView(), from);
        this.toCalendar = to;
        setToDateText(getView(), to);
        // Both calendars are rounded in place only after the header text has been set from them.
        fromTime = fromDaySeconds(from);
        toTime = toDaySeconds(to);
        // onCommand makes the page load every time, whereas onEvent on a page switch is skipped by
        // the statistics page when its range is unchanged.
        tabFragments.get(currentPosition).onCommand(fromTime, toTime, dateTypes);
    }

    private long toDaySeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return (calendar.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000;
    }

    @Override
    public void onFilterChanged(Calendar fromDate, Calendar toDate, List<Byte> types) {
        // The dialog's types list is not used; only the two dates are applied.
        applyDateRange(fromDate, toDate);
    }

    @Override
    public void initViews(View parent) {
        parent.findViewById(R.id.history_date_layout).setOnClickListener(this);
        viewPager = parent.findViewById(R.id.HistoryViewPagerFragment_pager);
        // adapter cho viewpager
        tabFragments.add(new StatisticalTabFragment(this));
        tabFragments.add(new HistoryListFragment(hostActivity));
        pagerAdapter = new SearchPagerAdapter(tabFragments);
        // set adapter
        viewPager.setAdapter(pagerAdapter);
        tabLayout = parent.findViewById(R.id.HistoryViewPagerFragment_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // change listener
        viewPager.addOnPageChangeListener(new TabPageListener(tabLayout));
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        hostActivity = (HistoryActivity) getActivity();
        hostActivity.setupBackNavigation();
        //list cac tab co fragment tuong ung
        tabFragments = new ArrayList<>();

    }

    public class TabPageListener extends TabLayout.TabLayoutOnPageChangeListener {

        public TabPageListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the page so that later commands reach it, then hands it the stored range in
            // seconds.
            currentPosition = position;
            viewPager.setCurrentItem(position);
            tabFragments.get(position).onEvent(fromTime, toTime, dateTypes);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    protected void setFromDateText(View view, Calendar date) {
        ExtendedTextView fromDateView = view.findViewById(R.id.history_from_date);
        fromDateView.setText(hostActivity.getString(R.string.history_from_date, CommonUtils2.formatDateDmy(date.getTimeInMillis())));
    }

    protected void setToDateText(View view, Calendar date) {
        ExtendedTextView toDateView = view.findViewById(R.id.history_to_date);
        toDateView.setText(hostActivity.getString(R.string.history_to_date, CommonUtils2.formatDateDmy(date.getTimeInMillis())));
    }

    /**
     * refresh search result on date range changed
     */
    public void refresh() {
        // Both ends become the current hour, e.g. at 09:20 both start and end round to 09:00.
        applyDateRange(Calendar.getInstance(), Calendar.getInstance());
    }

    public void showTotalCount(int count) {
        // The options menu may not exist yet when a load finishes, and the count is then dropped.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.menu_total);
        // A negative count, which the statistics page sends on error, hides the item; zero still
        // shows "0".
        if (count < 0) {
            item.setVisible(false);
            return;
        }
        View countView = item.getActionView();
        ExtendedTextView view = countView.findViewById(R.id.menu_textview);
        view.setText(String.valueOf(count));
        item.setVisible(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.history_date_layout) {
            // Seeds the dialog with the last applied calendars and registers this fragment to
            // receive onFilterChanged.
            HistoryFilterDialog filterDialog = HistoryFilterDialog.newInstance(new DateRange(fromCalendar, toCalendar), this);
            hostActivity.showFragmentDialog(filterDialog);
        }
    }
}
