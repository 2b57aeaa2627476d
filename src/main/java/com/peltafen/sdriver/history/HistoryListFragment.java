/*
 * Lists the driver's trip history page by page for the range held in query. onEvent and onCommand
 * set the range and reload from page 1. canLoadMore asks for the next page while the last page was
 * full. The callback clears the adapter for page 1, appends the trips and shows the list or an
 * alert. Each request takes the endpoint that matches the server version.
 */
package com.peltafen.sdriver.history;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import unnamed.R;
import unnamed.ResponseCallback;
import unnamed.LogHelper;
import unnamed.RequestCommand;
import unnamed.TripHistoryQuery;
import unnamed.TripHistoryRequest;
import unnamed.TripHistoryResult;

public class HistoryListFragment extends BaseLayoutView implements LoadMoreExpandedListView.LoadMoreListener {

    /**
     * A page with this many trips counts as full, and a full page lets canLoadMore fetch the next
     * one. The same value is used as the list's load-more threshold.
     */
    private static final int PAGE_SIZE = 15;

    private class TripListLoadCallback implements ResponseCallback<TripHistoryResult> {
        @Override
        public void onStart(int progress) {
            // Both the load-more footer and the refresh spinner stop as soon as onStart fires.
            tabView.listView.finishLoadMore();
            tabView.refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(int result, Throwable ex) {
            tabView.showAlert(R.string.error_alert);
        }

        @Override
        public void onSuccess(int result, TripHistoryResult data) {
            LogHelper.logValue(data.trips);
            // For example, 15 trips set hasMore to true, while 14 trips or a null list set it to
            // false.
            hasMore = data.trips != null && data.trips.size() >= PAGE_SIZE;
            if (query.page == 1) {
                adapter.clearTrips();
            }

            if (data.trips == null || data.trips.size() == 0) {
                // An empty reply shows the empty alert only for page 1. An empty later page leaves
                // the rows already loaded.
                if (query.page == 1) {
                    tabView.showAlert(R.string.history_empty_alert);
                }
            } else {
                adapter.addTrips(data.trips);
                tabView.showExpandableAdapter(adapter);
            }
        }
    }

    private HistoryActivity historyActivity;

    private TripHistoryQuery query;

    private HistoryListAdapter adapter;

    protected ExpandedTabView tabView;

    private boolean hasMore;

    public HistoryListFragment(HistoryActivity activity) {
        super(activity, R.string.history_detail_title, R.layout.history_detail_tabview);
        this.historyActivity = activity;
        // The constructor reads presenter fields, so the activity must load its User before this
        // view is created.
        this.query = new TripHistoryQuery(activity.presenter.vehicleInfo,
                activity.presenter.profile.companyId, activity.presenter.profile.userId);
    }

    private void refreshList() {
        tabView.showProgress();
        loadTrips();
    }


    private void loadTrips() {
        ResponseCallback<TripHistoryResult> callback = new TripListLoadCallback();
        // Servers at version 7 or higher use the request's default send. Older servers use the
        // DRIVER_TRIP_V3 endpoint with the same query.
        if (historyActivity.getSession().getVersionServer() >= 7) {
            new TripHistoryRequest(callback).send(query);
        } else {
            new TripHistoryRequest(callback).executeWithEndpoint(RequestCommand.DRIVER_TRIP_V3, query);
        }
    }


    @Override
    public boolean canLoadMore() {
        // The page number goes up only when the last page was full, and the return value tells the
        // list whether a load started.
        if (hasMore) {
            query.page++;
            loadTrips();
        }
        return hasMore;
    }

    @Override
    public void onLayoutReady() {
        tabView = rootView.findViewById(R.id.HistoryFragment_loadmore);
        tabView.listView.setLoadMoreListener(this);
        tabView.listView.setDividerHeight(0);
        tabView.listView.setThreshold(PAGE_SIZE);
        tabView.setOnRefreshListener(() -> {
            tabView.refreshLayout.setRefreshing(true);
            query.page = 1;
            loadTrips();
        });
        adapter = new HistoryListAdapter<>(historyActivity);
        tabView.listView.setAdapter(adapter);
        // With a network, this only resets the paging state. The first request comes later, from
        // onEvent, onCommand, a refresh or load-more.
        if (historyActivity.isNetworkConnected()) {
            hasMore = true;
            query.page = 1;
        } else {
            tabView.showAlert(R.string.confirm_not_network);
        }
    }

    /**
     * params: fromTime, toTime
     */
    @Override
    public void onEvent(Object... params) {
        // Both params must be boxed Long values, or the casts throw. The list reloads only when
        // either bound has changed.
        long timeFrom = (Long) params[0];
        long timeTo = (Long) params[1];
        if (timeFrom != query.fromTime || timeTo != query.toTime) {
            query.fromTime = timeFrom;
            query.toTime = timeTo;
            query.page = 1;
            refreshList();
        }
    }

    @Override
    public void onCommand(Object... params) {
        // Unlike onEvent, this always resets to page 1 and reloads, even when the range is
        // unchanged.
        query.fromTime = (Long) params[0];
        query.toTime = (Long) params[1];
        query.page = 1;
        refreshList();
    }

}
