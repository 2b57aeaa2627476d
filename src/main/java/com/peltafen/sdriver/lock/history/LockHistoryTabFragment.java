/*
 * Lists the driver's lock history for a date range through DriverLockAutoHistoryRequest, using a
 * query that the constructor builds from the host activity's wallet code and type.
 * LockHistoryFragment sends ranges in seconds through onEvent or onCommand; both end in onEvent,
 * which requests only when the range differs from the query's stored one. Pull-to-refresh resends
 * the stored query. LockHistoryLoadCallback shows an alert on error or on empty results, and
 * otherwise sorts the items and binds them in LockHistoryAdapter. onLayoutReady captures the
 * server time delta that the adapter subtracts to turn server seconds back into device time.
 */
package com.peltafen.sdriver.lock.history;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.sdriver.wallet.WalletDataTranfers;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.ResponseCallback;
import unnamed.CommonUtils2;
import unnamed.DriverLockAutoHistoryRequest;
import unnamed.SessionPrefs;

/**
 * Tab lịch sử khóa
 */
public class LockHistoryTabFragment extends BaseLayoutView {
    private static final int PAGE_SIZE = 15;

    private ExtendedTabView tabView;
    private DriverLockAutoHistoryRequest loader;
    private LockHistoryFragment parent;
    private LockHistoryActivity hostActivity;
    /**
     * One query object is reused for every request; its fromTime, toTime and pageSize are changed
     * in place.
     */
    private DriverLockAutoHistoryRequest.HistoryQuery params;
    /**
     * chênh lệch giờ máy chủ
     */
    private long baseTime;

    public LockHistoryTabFragment(LockHistoryFragment parent) {
        super(parent.getBaseActivity(), R.string.lock_history_tab_title, R.layout.lock_history_tabview);
        this.hostActivity = (LockHistoryActivity) parent.getBaseActivity();
        this.parent = parent;
        loader = new DriverLockAutoHistoryRequest(new LockHistoryLoadCallback());
        // load setting params
        WalletDataTranfers wallet = hostActivity.walletData;
        // The wallet code and type stay fixed for this page's lifetime; only the range and the
        // page size change later.
        params = new DriverLockAutoHistoryRequest.HistoryQuery(wallet.code, wallet.type);
    }

    @Override
    public void onLayoutReady() {
        // Read once per layout, so a later change to the delta is not reflected in the displayed
        // times.
        baseTime = SessionPrefs.getServerTimeDelta();
        tabView = rootView.findViewById(R.id.LockHistoryTabView_loadmore);
        tabView.listView.setDividerHeight(0);
        //load lich su khoa khi refresh
        tabView.listView.setThreshold(PAGE_SIZE);
        tabView.setOnRefreshListener(() -> {
            tabView.refreshLayout.setRefreshing(true);
            // Sets pageSize to 1 before resending the stored range.
            params.pageSize = 1L;
            loader.request(params);
        });
    }

    @Override
    public void onEvent(Object... objs) {
        long startTime = (long) objs[0];
        long endTime = (long) objs[1];
        // Compares with the query's last range, so an unchanged range, including one repeated by
        // onCommand, sends nothing and shows no progress.
        if (startTime != params.fromTime || endTime != params.toTime) {
            tabView.showProgress();
            params.fromTime = startTime;
            params.toTime = endTime;
            loader.request(params);
        }
    }

    /**
     * load for the new date range
     */
    @Override
    public void onCommand(Object... objs) {
        // Delegating here means a command for the range already loaded does not reload, unlike
        // StatisticalTabFragment.onCommand.
        onEvent(objs);
    }

    private class LockHistoryLoadCallback implements ResponseCallback<DriverLockAutoHistoryRequest.HistoryResponse> {

        @Override
        public void onStart(int operation) {
            // Clears both loading indicators as soon as the request starts.
            tabView.finishLoadMore();
            tabView.stopRefreshing();
        }

        @Override
        public void onError(int operation, Throwable cause) {
            tabView.showAlert(R.string.error_alert);
        }

        @Override
        public void onSuccess(int operation, DriverLockAutoHistoryRequest.HistoryResponse response) {
            // An empty list shows the empty-history alert instead of building a new adapter.
            if (CommonUtils2.isEmptyList(response.histories)) {
                tabView.showAlert(R.string.lock_history_empty_alert);
                return;
            }
            //update UI
            Collections.sort(response.histories);
            tabView.updateAdapter(new LockHistoryAdapter(hostActivity, response.histories));
        }
    }

    private class LockHistoryAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<DriverLockAutoHistoryRequest.DriverLockHistory> items;
        private final int greenColor;
        private final int redColor;

        public String formatTime(long mill) {
            // Creates a new formatter on each call; the output is hour:minute:second, a dash, then
            // day/month/year, in the device locale.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy", Locale.getDefault());
            Date resultDate = new Date(mill);
            return timeFormat.format(resultDate);
        }

        private LockHistoryAdapter(Activity activity, List<DriverLockAutoHistoryRequest.DriverLockHistory> items) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            this.items = items;
            // Resolves both colours once per adapter rather than once per row.
            this.greenColor = ContextCompat.getColor(this.activity, R.color.green_main);
            this.redColor = ContextCompat.getColor(this.activity, R.color.red_main);
        }

        @Override
        public DriverLockAutoHistoryRequest.DriverLockHistory getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DriverLockAutoHistoryRequest.DriverLockHistory item = getItem(position);
            LockHistoryViewHolder holder;
            // Recycles rows: a new row caches its views in a tagged holder, and a reused row reads
            // the holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lock_history_item, parent, false);
                holder = new LockHistoryViewHolder();
                holder.lockTypeView = convertView.findViewById(R.id.LockHistoryTab_lock_type);
                holder.startTimeView = convertView.findViewById(R.id.LockHistoryTab_time_start);
                holder.endTimeView = convertView.findViewById(R.id.LockHistoryTab_time_end);
                holder.currentPointView = convertView.findViewById(R.id.LockHistoryTab_current_point);
                holder.currentPointLayout = convertView.findViewById(R.id.LockHistoryTab_current_point_layout);
                holder.statusIcon = convertView.findViewById(R.id.lock_history_icon_status);
                holder.lockTypeIcon = convertView.findViewById(R.id.LockHistoryTab_lock_type_icon);
                convertView.setTag(holder);
            } else {
                holder = (LockHistoryViewHolder) convertView.getTag();
            }
            // set value
            holder.lockTypeView.setTextValue(item.description);
            // Item times are server epoch seconds, e.g. time 1000 with baseTime 2000 ms gives
            // 1000000 - 2000 = 998000 ms before formatting.
            holder.startTimeView.setText(activity.getString(R.string.lock_history_start_time, formatTime(item.time * 1000L - baseTime)));
            // duration is the lock's length in seconds: the end time is time plus duration.
            holder.endTimeView.setText(activity.getString(R.string.lock_history_end_time, formatTime((item.time + item.duration) * 1000L - baseTime)));
            // The current-point section is hidden on every row.
            holder.currentPointLayout.setVisibility(View.GONE);

            // The status icon's background must be a GradientDrawable, or this cast throws. Each row
            // colours its own copy (mutate), not the state the rows' backgrounds share.
            GradientDrawable statusBackground = (GradientDrawable) holder.statusIcon.getBackground().mutate();
            // An action other than LOCKING or UNLOCK leaves the icon and colours that the recycled
            // row already had.
            DriverLockAutoHistoryRequest.DriverLockHistory.LockAction action = item.action;
            if (action == DriverLockAutoHistoryRequest.DriverLockHistory.LockAction.LOCKING) {
                holder.statusIcon.setImageResource(R.drawable.ic_lock);
                statusBackground.setColor(redColor);
                holder.lockTypeIcon.setColorFilter(redColor);
            } else if (action == DriverLockAutoHistoryRequest.DriverLockHistory.LockAction.UNLOCK) {
                holder.statusIcon.setImageResource(R.drawable.ic_unlock);
                statusBackground.setColor(greenColor);
                holder.lockTypeIcon.setColorFilter(greenColor);
            }
            return convertView;
        }

        private class LockHistoryViewHolder {
            private ExtendedTextView lockTypeView;
            private ExtendedTextView startTimeView;
            private ExtendedTextView endTimeView;
            private ImageView statusIcon;
            private ImageView lockTypeIcon;
            private ExtendedTextView currentPointView;
            private View currentPointLayout;
        }
    }
}
