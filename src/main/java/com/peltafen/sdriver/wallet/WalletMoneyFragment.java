/*
 * Shows paged wallet history for the last 30 days along with a total, loaded through
 * WalletHistoryHandler and displayed by WalletListAdapter. The request object carries the account,
 * vehicle, time range and page number: initViews sets page 1 and the range, pull-to-refresh goes
 * back to page 1, and canLoadMore moves to the next page while the last result was a full page.
 * onResult is the single callback for every load: on failure it rolls the page back, otherwise it
 * sets hasMore, updates the total, clears the adapter for page 1 and adds the rows. The search
 * menu opens a date filter whose choice opens a separate search fragment.
 */
package com.peltafen.sdriver.wallet;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.Calendar;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.DateRange;
import unnamed.RequestCallback;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.ScoreResult;
import unnamed.WalletHistoryHandler;
import unnamed.WalletSearchRequest;

public class WalletMoneyFragment extends BaseFragment implements
        LoadMoreExpandedListView.LoadMoreListener, RequestCallback, BackPressListener {
    /**
     * A page with at least this many items is taken to mean more exist; the same value is the
     * list's load-more threshold.
     */
    private static final int PAGE_SIZE = 15;
    private static final int ANIMATION_DURATION_MS = 300;

    protected ExpandedTabView tabView;
    private WalletListAdapter adapter;
    private Calendar startDate, endDate;
    private boolean hasMore;
    private WalletHistoryHandler presenter;
    private WalletSearchRequest request;
    private View totalMoneyLayout;
    private ExtendedTextView totalMoneyLabel;
    private WalletActivity activity;

    public static WalletMoneyFragment newInstance() {
        WalletMoneyFragment fragment = new WalletMoneyFragment();
        Bundle bundle = createArgsWithTitle(-1,
                R.string.wallet_money_label,
                R.layout.wallet_money_fragment,
                R.menu.search_btn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeInit(View mainView) {
        super.beforeInit(mainView);

        activity = (WalletActivity) getActivity();
        presenter = new WalletHistoryHandler(this);
        request = new WalletSearchRequest(activity.user.profile.accountId, activity.user.vehicleInfo);
    }

    /**
     * Changes the given calendar in place. It adds the server time delta, the reverse of the
     * adapter's subtraction, so the bound is in server seconds.
     */
    private long startOfDaySeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return (calendar.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000L;
    }

    /**
     * Moves the calendar to 23:59:59.999 of its day, then converts to server seconds the same way
     * as startOfDaySeconds.
     */
    private long endOfDaySeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return (calendar.getTimeInMillis() + SessionPrefs.getServerTimeDelta()) / 1000L;
    }

    @Override
    protected void initViews(View mainView) {
        tabView = mainView.findViewById(R.id.WalletMoney_loadmore_listview);
        tabView.listView.setLoadMoreListener(this);
        tabView.listView.setDividerHeight(0);
        tabView.listView.setThreshold(PAGE_SIZE);
        // A refresh restarts at page 1, so onResult clears the adapter before adding rows.
        tabView.setOnRefreshListener(() -> {
            tabView.refreshLayout.setRefreshing(true);
            request.page = 1;
            reloadData();
        });

        adapter = new WalletListAdapter(activity);
        tabView.listView.setAdapter(adapter);

        totalMoneyLayout = mainView.findViewById(R.id.WalletMoney_total_money_layout);
        totalMoneyLabel = mainView.findViewById(R.id.WalletHome_total_money_label);

        startDate = Calendar.getInstance();
        // Calendar is lenient by default, so going back 30 days from early January rolls into the
        // previous year.
        startDate.set(Calendar.DAY_OF_YEAR, startDate.get(Calendar.DAY_OF_YEAR) - 30);
        endDate = Calendar.getInstance();

        request.page = 1;
        request.startTime = startOfDaySeconds(startDate);
        request.endTime = endOfDaySeconds(endDate);

        // Without a network connection nothing loads and hasMore stays false, so load-more also
        // does nothing.
        if (activity.isNetworkAvailable()) {
            hasMore = true;
            reloadData();
            tabView.showProgress();
        } else {
            tabView.showAlert(R.string.confirm_not_network);
        }

        // The recharge button appears only when the wallet config enables recharge.
        if (AppSettings.getWalletConfig().rechargeEnabled) {
            View rechargeButton = mainView.findViewById(R.id.WalletMoney_recharge_btn);
            rechargeButton.setVisibility(View.VISIBLE);
            rechargeButton.setOnClickListener(view -> activity.showFragment(RechargeDialogFragment.newInstance()));
        }
    }

    private void reloadData() {
        presenter.load(request);
    }

    /**
     * The page number is increased before the request; onResult decreases it again if that load
     * fails.
     */
    @Override
    public boolean canLoadMore() {
        if (hasMore) {
            ++request.page;
            reloadData();
        }
        return hasMore;
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search_btn) {
            // The lambda's startDate and endDate are the filter's chosen dates, which shadow the
            // fields; they go only to the search fragment, and this fragment's own range is left
            // unchanged.
            activity.showFilterFragment(DateFilterFragment.newInstance(new DateRange(startDate, endDate),
                    (startDate, endDate, dateRangeIndex) -> activity.showSearchFragment(WalletSearchFragment.newInstance(startDate, endDate))
            ));
        }

        // Returns true for any menu item, not only the search button.
        return true;
    }

    @Override
    public <T> void onResult(int requestCode, T data) {
        tabView.listView.finishLoadMore();
        tabView.refreshLayout.setRefreshing(false);

        // Request code 1 and null data are both handled as failures, and the page is stepped back
        // so the next load-more asks for the same page again.
        if (requestCode == 1 || data == null) {
            showLoadError();
            if (request.page > 1) --request.page;
            return;
        }

        ScoreResult page = (ScoreResult) data;

        // The total row slides in the first time data arrives and stays visible after that.
        if (!totalMoneyLayout.isShown()) {
            totalMoneyLayout.setVisibility(View.VISIBLE);
            totalMoneyLayout.setTranslationX(-totalMoneyLayout.getMeasuredHeight());
            totalMoneyLayout.animate()
                    .translationX(0)
                    .setDuration(ANIMATION_DURATION_MS)
                    .start();
        }

        if (page.items != null && page.items.size() >= PAGE_SIZE) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        // The total from each page replaces the shown value; it is not added to the previous one.
        totalMoneyLabel.setText(CommonUtils2.formatNumber((float) page.score));

        // Clearing here, after a successful page-1 result, means a refresh replaces the rows
        // instead of adding to them.
        if (request.page == 1) adapter.clear();

        if (page.items != null && page.items.size() != 0) {
            adapter.groupByDay(page.items);
            tabView.showExpandableAdapter(adapter);
        } else {
            // An empty later page leaves the loaded rows as they are; the empty alert appears only
            // for page 1.
            if (request.page == 1) tabView.showAlert(R.string.wallet_empty_alert);
        }
    }

    /**
     * A full-screen alert is shown only when there is nothing to display; otherwise a toast is
     * used so the loaded rows stay visible.
     */
    private void showLoadError() {
        if (adapter.isEmpty() && request.page == 1) {
            tabView.showAlert(R.string.error_alert);
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.error_alert);
        }
    }
}
