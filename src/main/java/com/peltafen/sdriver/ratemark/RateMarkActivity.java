/*
 * Lists the user's rating point history for a date range, grouped by day and loaded page by page.
 * onCreate loads the user, builds RequestParams from its vehicleInfo and profile id, and calls
 * setupList, whose loadToday sends the first request for today. Later dates come from the filter
 * dialog through onFilterChanged into applyDateRange. requestData sends each request, and
 * RateMarkLoadCallback fills RateMarkAdapter and the total in the options menu. canLoadMore and
 * the callback share requestParams.page and hasMorePages; page 1 means the adapter is cleared
 * before the new groups are added.
 */
package com.peltafen.sdriver.ratemark;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.DateRange;
import unnamed.LoadingDialogHelper;
import unnamed.HistoryFilterDialog;
import unnamed.RateMarkRequest;
import unnamed.RatingHistoryDetailRequest;
import unnamed.ResponseCallback;
import unnamed.SessionPrefs;
import unnamed.StatusTable;
import unnamed.ToastUtil;
import unnamed.User;

public class RateMarkActivity extends NavigationBackActivity implements LoadMoreExpandedListView.LoadMoreListener,
        View.OnClickListener, HistoryFilterDialog.OnFilterChangeListener {

    protected ExpandedTabView expandedTabView;
    private RateMarkAdapter adapter;
    protected Menu menu;
    protected User user;

    /**
     * Hold the last applied range so the filter dialog opens on it; after applyDateRange they sit
     * at day start and day end.
     */
    private Calendar fromDate, toDate;
    private RateMarkRequest.RequestParams requestParams;

    private boolean hasMorePages;
    /**
     * Serves both as the full-page size that signals more data and as the list's load-more
     * threshold.
     */
    private static final int PAGE_SIZE = 15;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shadowToolbar.setVisibility(View.GONE);

        user = StatusTable.loadUser(this);

        FrameLayout.inflate(this, R.layout.rate_mark_activity,
                fragmentContainer);

        // requestParams must exist before setupList, since setupList and loadToday both write to
        // it.
        requestParams = new RateMarkRequest.RequestParams(user.vehicleInfo, user.profile.id);

        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rate_mark, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears hours, minutes, seconds and milliseconds, so the time is cut to the start of its
     * day, then shifted by the server time delta and turned into seconds. This mutates
     * the Calendar passed in.
     */
    private long toDayStartSeconds(Calendar toDay) {
        toDay.set(Calendar.MILLISECOND, 0);
        toDay.set(Calendar.SECOND, 0);
        toDay.set(Calendar.MINUTE, 0);
        toDay.set(Calendar.HOUR_OF_DAY, 0);

        // Integer division drops the leftover milliseconds. With a delta of 0 the result is local
        // midnight in epoch seconds; a delta of 1500 ms adds 1 second.
        return (toDay.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000;
    }

    /**
     * Moves the time to the last millisecond of its day, then applies the same shift as
     * toDayStartSeconds. This mutates the Calendar passed in.
     */
    private long toDayEndSeconds(Calendar toDay) {
        toDay.set(Calendar.MILLISECOND, 999);
        toDay.set(Calendar.SECOND, 59);
        toDay.set(Calendar.MINUTE, 59);
        toDay.set(Calendar.HOUR_OF_DAY, 23);

        // The 999 ms vanish in the division, so with a delta of 0 this is 23:59:59 of that day in
        // epoch seconds.
        return (toDay.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000;
    }

    @Override
    public void onFilterChanged(Calendar fromDate, Calendar toDate, List<Byte> filterItems) {
        applyDateRange(fromDate, toDate);
    }

    private void requestData() {
        RateMarkLoadCallback callback = new RateMarkLoadCallback();
        RateMarkRequest request = new RateMarkRequest(callback);
        request.executeWithData(requestParams);
    }

    /**
     * The Calendars are stored and displayed before the seconds conversion adjusts them in
     * place, so the stored fields end up adjusted too.
     */
    private void applyDateRange(Calendar fromDate, Calendar toDate) {
        this.fromDate = fromDate;
        showFromDate(fromDate);

        this.toDate = toDate;
        showToDate(toDate);

        requestParams.startTime = toDayStartSeconds(fromDate);
        requestParams.endTime = toDayEndSeconds(toDate);
        // Resetting to page 1 makes onSuccess clear the old groups before it adds the new range's
        // items.
        requestParams.page = 1;
        expandedTabView.showProgress();
        requestData();
    }

    private class RateMarkLoadCallback implements ResponseCallback<RateMarkRequest.RateMarkResponse> {
        @Override
        public void onStart(int id) {
            // Both spinners are stopped when a request starts, not when it ends.
            expandedTabView.listView.finishLoadMore();
            expandedTabView.refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(int id, Throwable e) {
            expandedTabView.showAlert(R.string.error_alert);
            // -1 reaches the menu as the text "-1.0", since String.valueOf prints the float.
            showTotalPoints(-1);
        }

        @Override
        public void onSuccess(int id, RateMarkRequest.RateMarkResponse data) {
            // A full page means more may follow: 15 items set this true, 14 set it false. If the
            // last page holds exactly 15 and the next request returns no items, this becomes
            // false. Because page is then above 1, no empty alert is shown.
            hasMorePages = data.items != null && data.items.size() >= PAGE_SIZE;

            if (requestParams.page == 1) {
                adapter.clearGroups();
            }

            showTotalPoints(data.totalPoints);

            if (data.items != null && data.items.size() != 0) {
                adapter.groupByDay(data.items);

                expandedTabView.showExpandableAdapter(adapter);
            } else if (requestParams.page == 1) {
                expandedTabView.showAlert(R.string.rm_empty_alert);
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        if (hasMorePages) {
            // The page is advanced before the request so the callback sees the new number; the
            // return value says whether a request was sent.
            requestParams.page++;
            requestData();
        }
        return hasMorePages;
    }

    public void setupList() {
        expandedTabView = findViewById(R.id.rate_mark_loadmore);
        expandedTabView.listView.setLoadMoreListener(this);
        expandedTabView.listView.setDividerHeight(0);
        expandedTabView.listView.setThreshold(PAGE_SIZE);

        expandedTabView.setOnRefreshListener(() -> {
            // Pull to refresh reloads from page 1 with the current date range.
            expandedTabView.refreshLayout.setRefreshing(true);
            requestParams.page = 1;
            requestData();
        });

        adapter = new RateMarkAdapter(this);
        expandedTabView.listView.setAdapter(adapter);

        // When connected the paging flags are reset; either way, loadToday below sends a request
        // for today.
        if (isNetworkConnected()) {

            hasMorePages = true;
            requestParams.page = 1;

        } else {
            expandedTabView.showAlert(R.string.confirm_not_network);
        }

        findViewById(R.id.rate_mark_date_layout).setOnClickListener(this);
        loadToday();
    }

    /**
     * Fetches the detail of one item, identified by the user's vehicleInfo, profile id and the
     * item's transferType, and shows a loading dialog meanwhile. The dialog is hidden on both
     * outcomes, and only success opens RateMarkDetailFragment.
     */
    protected void openDetail(RateMarkRequest.RateMarkItem rateMarkItem) {
        RatingHistoryDetailRequest request = new RatingHistoryDetailRequest(new ResponseCallback<RatingHistoryDetailRequest.DetailResponse>() {
            @Override
            public void onStart(int id) {
                LoadingDialogHelper.showLoading(RateMarkActivity.this);
            }

            @Override
            public void onError(int id, Throwable e) {
                LoadingDialogHelper.hideLoading(RateMarkActivity.this);
                ToastUtil.showToastNoBackground(getApplicationContext(), R.string.rm_not_request_detail);
            }

            @Override
            public void onSuccess(int id, RatingHistoryDetailRequest.DetailResponse data) {
                LoadingDialogHelper.hideLoading(RateMarkActivity.this);
                showFragmentDialog(RateMarkDetailFragment.newInstance(RateMarkActivity.this, rateMarkItem, data));
            }
        });
        request.executeWithData(new RatingHistoryDetailRequest.DetailRequest(user.vehicleInfo, user.profile.id, rateMarkItem.transferType));
    }

    public void loadToday() {
        // Two separate Calendar instances are needed because applyDateRange moves one to day start
        // and the other to day end in place.
        applyDateRange(Calendar.getInstance(), Calendar.getInstance());
    }

    public User getSession() {
        return user;
    }

    protected void showFromDate(Calendar date) {
        ExtendedTextView textView = findViewById(R.id.rate_mark_from_date);
        textView.setText(getString(R.string.rm_from_date, CommonUtils2.formatDateDmy(date.getTimeInMillis())));
    }

    protected void showToDate(Calendar date) {
        ExtendedTextView textView = findViewById(R.id.rate_mark_to_date);
        textView.setText(getString(R.string.rm_to_date, CommonUtils2.formatDateDmy(date.getTimeInMillis())));
    }

    public void showTotalPoints(float points) {
        // A total that arrives before onCreateOptionsMenu has stored the menu is dropped, not kept
        // for later.
        if (menu == null) {
            return;
        }

        MenuItem item = menu.findItem(R.id.rate_mark_menu_total_id);
        ExtendedTextView menuTextView = item.getActionView().findViewById(R.id.rate_mark_menu_textview);
        menuTextView.setText(String.valueOf(points));
        item.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        int itemID = v.getId();
        if (itemID == R.id.rate_mark_date_layout) {
            // The current range seeds the dialog, and this activity gets the result back through
            // onFilterChanged.
            showFragmentDialog(HistoryFilterDialog.newInstance(new DateRange(fromDate, toDate), this));
        }
    }

}
