/*
 * Shows lock history as three pager pages (violation statistics, lock history, violation history)
 * under a date-range header that opens HistoryFilterDialog and is hidden on the first page.
 * beforeInit must precede initViews, because it creates tabFragments and the host activity
 * reference that the pages and the header click use. Ranges arrive in onFilterChanged,
 * toEpochSeconds rounds them to the hour and shifts them by the server delta into seconds, and the
 * current page receives them with onCommand. onPageSelected gives a newly selected page the stored
 * range through onEvent.
 */
package com.peltafen.sdriver.lock.history;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.TabViewPaper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.DateRange;
import unnamed.HistoryFilterDialog;
import unnamed.SearchPagerAdapter;
import unnamed.SessionPrefs;
import unnamed.UiUtils;

public class LockHistoryFragment extends BaseFragment implements HistoryFilterDialog.OnFilterChangeListener, ViewPager.OnPageChangeListener {

    public static LockHistoryFragment newInstance() {
        LockHistoryFragment fragment = new LockHistoryFragment();
        fragment.setArguments(BaseFragment.createArgsWithMenu(0, R.string.lock_history_title, R.layout.lock_history_pager_layout));
        return fragment;
    }

    private LockHistoryActivity hostActivity;
    private ExtendedTextView fromDateView;
    private ExtendedTextView toDateView;

    private Calendar fromCalendar;
    private Calendar toCalendar;
    private View dateLayout;
    /**
     * Tab thong ke vi pham và chi tiết vi phạm --> tab hien thi view page
     */
    protected ArrayList<BaseLayoutView> tabFragments;

    protected ViewPager viewPager;

    /**
     * Thời gian bắt đầu (giây)
     */
    protected long fromTime;
    /**
     * Thời gian kết thúc (giây)
     */
    protected long toTime;
    /**
     * Page indices, in the order in which initViews adds the pages.
     */
    private final int TAB_FIRST = 0;
    private final int TAB_SECOND = 1;
    private final int TAB_THIRD = 2;
    /**
     * trang hiện tại đang mở
     */
    private int currentPosition = TAB_FIRST;

    /**
     * Thời gian (giây) đã cộng chênh lệch giờ máy chủ
     */
    public long toEpochSeconds(Calendar cal) {
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        return (cal.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000;
    }

    // update view after picking new dates
    private void applyDateRange(Calendar from, Calendar to) {
        //set current tab and position
        viewPager.setCurrentItem(currentPosition);
        // Re-syncs the header with the page, e.g. hides it while the first page is current.
        updateDateLayoutVisibility();
        this.fromCalendar = from;
        setDateText(from, true);
        this.toCalendar = to;
        setDateText(to, false);

        // Both calendars are rounded in place only after the header text has been set from them.
        fromTime = toEpochSeconds(from);
        toTime = toEpochSeconds(to);
        // send range in seconds to the current tab
        tabFragments.get(currentPosition).onCommand(fromTime, toTime);
    }

    private void updateDateLayoutVisibility() {
        switch (currentPosition) {
            case TAB_FIRST:
                //tab thong kê vi phạm ko hiển thị lọc ngày
                UiUtils.hideView(dateLayout);
                break;
            default:
                UiUtils.showView(dateLayout);
                break;
        }
    }

    @Override
    public void onFilterChanged(Calendar fromDate, Calendar toDate, List<Byte> types) {
        applyDateRange(fromDate, toDate);
    }

    @Override
    public void initViews(View parent) {
        fromDateView = parent.findViewById(R.id.lock_history_from_date);
        toDateView = parent.findViewById(R.id.lock_history_to_date);
        dateLayout = parent.findViewById(R.id.lock_history_date_layout);
        dateLayout.setOnClickListener(actionView -> {
            HistoryFilterDialog filterDialog = HistoryFilterDialog.newInstance(new DateRange(fromCalendar, toCalendar), LockHistoryFragment.this);
            hostActivity.showFragmentDialog(filterDialog);
        });
        viewPager = parent.findViewById(R.id.LockHistoryPagerFragment_pager);
        // adapter cho viewpager
        tabFragments.add(new ViolateStatisticTab(this));
        tabFragments.add(new LockHistoryTabFragment(this));
        tabFragments.add(new ViolateHistoryTab(this));
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(tabFragments);
        // set adapter
        viewPager.setAdapter(pagerAdapter);
        // Keeps the other pages alive, so each page's loaded list survives a page switch.
        viewPager.setOffscreenPageLimit(3);

        TabViewPaper tabs;
        tabs = parent.findViewById(R.id.LockHistoryPagerFragment_tabs);
        tabs.setViewPager(viewPager);
        // This fragment's onPageSelected drives both the range hand-off and the header visibility.
        tabs.setOnPageChangeListener(this);

        // Uses the current hour for both ends, which sends the first onCommand to page 0 and sets
        // the calendars that refresh() reuses.
        applyDateRange(Calendar.getInstance(), Calendar.getInstance());

    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        hostActivity = (LockHistoryActivity) getActivity();
        hostActivity.setupBackNavigation();
        //list cac tab co fragment tuong ung
        this.tabFragments = new ArrayList<>();
        // Both times start as the current hour in seconds, the same value that initViews then
        // applies.
        toTime = fromTime = toEpochSeconds(Calendar.getInstance());
    }

    protected void setDateText(Calendar date, boolean from) {
        if (from) {
            fromDateView.setText(hostActivity.getString(R.string.lock_history_from_date, CommonUtils2
                            .formatDateDmy(date.getTimeInMillis()))
            );
        } else {
            toDateView.setText(hostActivity.getString(R.string.lock_history_to_date, CommonUtils2.formatDateDmy(date.getTimeInMillis())));
        }
    }

    /**
     * refresh search result on date range changed
     */
    public void refresh() {
        // Reapplies the stored calendars, which are null until initViews has applied its first
        // range.
        applyDateRange(this.fromCalendar, this.toCalendar);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //ignore current position
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        updateDateLayoutVisibility();
        viewPager.setCurrentItem(position);
        // onEvent lets the page decide whether the stored range differs from what it last loaded.
        tabFragments.get(position).onEvent(fromTime, toTime);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
