/*
 * Fills the statistics page with one row per summary item from DriverTripSummaryMessage, whose
 * request data the constructor sets once from the user's vehicle and profile id. HistoryFragment
 * pushes ranges in seconds through onCommand, which always reloads, or onEvent, which reloads only
 * when the range has changed. Pull-to-refresh reruns the stored request. StatisticalLoadCallback
 * sums the item counts into the parent's menu badge and rebuilds the adapter with the items sorted
 * by rank.
 */
package com.peltafen.sdriver.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.ResponseCallback;
import unnamed.DriverTripSummaryMessage;
import unnamed.User;

/**
 * Fragment lịch sử cho tab thống kê chuyến
 */
public class StatisticalTabFragment extends BaseLayoutView {
    protected ExtendedTabView loadMoreView;
    private static final int PAGE_SIZE = 15;
    //loader lịch sử HĐ
    private DriverTripSummaryMessage loader;

    /**
     * reference at super fragment
     */
    private HistoryFragment parent;

    private HistoryActivity hostActivity;

    public StatisticalTabFragment(HistoryFragment parent) {
        super(parent.getBaseActivity(), R.string.history_statistical_title, R.layout.history_statistical_trip_tabview);
        this.hostActivity = (HistoryActivity) parent.getBaseActivity();
        this.parent = parent;
        this.loader = new DriverTripSummaryMessage(new StatisticalLoadCallback());
        User user = hostActivity.presenter;
        // The start and end times stored on this data are what onEvent compares against and what
        // executeCurrent sends.
        loader.setData(new DriverTripSummaryMessage.TripSummary(user.vehicleInfo, user.profile.id));
    }

    @Override
    public void onLayoutReady() {
        loadMoreView = rootView.findViewById(R.id.HistoryFragment_loadmore);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);
        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.refreshLayout.setRefreshing(true);
            // Reruns the request with the range already stored on the loader data.
            loader.executeCurrent();
        });
        // When offline, the page shows an alert instead of loading. When online, parent.refresh()
        // applies the current-hour range, which comes back here through onCommand when this page
        // is the current one.
        if (!hostActivity.isNetworkConnected()) {
            loadMoreView.showAlert(R.string.confirm_not_network);
        } else {
            parent.refresh();
        }
    }

    @Override
    public void onEvent(Object... objs) {
        //range time update
        long startTime = (long) objs[0];
        long endTime = (long) objs[1];
        // Returning to this page with the range it last loaded sends no request.
        if (startTime != loader.getData().startTime
                || endTime != loader.getData().endTime) {
            loader.getData().startTime = startTime;
            loader.getData().endTime = endTime;
            loader.executeCurrent();
        }

    }

    /**
     * request load for the new date range
     */
    @Override
    public void onCommand(Object... objs) {
        // Shows progress before reloading, whereas onEvent reloads without it.
        loadMoreView.showProgress();
        loader.getData().startTime = (long) objs[0];
        loader.getData().endTime = (long) objs[1];
        loader.executeCurrent();
    }

    private class StatisticalLoadCallback implements ResponseCallback<DriverTripSummaryMessage.TripHistory> {
        @Override
        public void onStart(int operation) {
            // Clears both the load-more and the pull-to-refresh indicators as the request begins.
            loadMoreView.listView.finishLoadMore();
            loadMoreView.refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(int operation, Throwable cause) {
            // -1 hides the total item in HistoryFragment.showTotalCount.
            parent.showTotalCount(-1);
            loadMoreView.showAlert(R.string.error_alert);
        }

        @Override
        public void onSuccess(int operation, DriverTripSummaryMessage.TripHistory response) {
            // A missing list is reported as an error, while an empty list shows a total of 0 and
            // an empty adapter.
            if (response.trips == null) {
                loadMoreView.showAlert(R.string.error_alert);
                return;
            }
            // show total trips
            int count = 0;
            // Sums counts over every item, e.g. counts 3, 0 and 7 show 10.
            for (StatisticalItem trip : response.trips) {
                count += trip.count;
            }
            parent.showTotalCount(count);
            //update UI
            Collections.sort(response.trips);
            loadMoreView.updateAdapter(new StatisticalAdapter(hostActivity, response.trips));
        }
    }

    public class StatisticalAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<StatisticalItem> items;

        public StatisticalAdapter(Activity activity, List<StatisticalItem> items) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            this.items = items;
        }

        @Override
        public StatisticalItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A null list gives an empty view instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StatisticalItem item = getItem(position);
            StatisticalViewHolder holder;
            // Recycles rows: a new row caches its two text views in a tagged holder, and a reused
            // row reads the holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_statistical_item, parent, false);
                holder = new StatisticalViewHolder();
                holder.titleView = convertView.findViewById(R.id.StatisticalAdapter_title);
                holder.countView = convertView.findViewById(R.id.StatisticalAdapter_count);
                convertView.setTag(holder);
            } else {
                holder = (StatisticalViewHolder) convertView.getTag();
            }
            holder.titleView.setText(item.title);
            holder.countView.setText(String.valueOf(item.count));
            return convertView;
        }

        private class StatisticalViewHolder {
            private ExtendedTextView titleView;
            private ExtendedTextView countView;
        }
    }
}
