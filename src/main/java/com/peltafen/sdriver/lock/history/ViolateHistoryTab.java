/*
 * Shows a driver's lock violations for a chosen time range as a paged, expandable list grouped by
 * calendar day. Nothing loads until a range arrives through onEvent or the user pulls to refresh.
 * Each of those paths sets request.page and calls reload, and LoadCallback then fills the
 * GroupAdapter from the result. Scrolling near the end calls canLoadMore, which asks for the next
 * page only while the last page came back full. onLayoutReady must run before any load or event,
 * because both the callback and onEvent use the tabView and the adapter it creates.
 */
package com.peltafen.sdriver.lock.history;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.LogHelper;
import unnamed.ResponseCallback;
import unnamed.SessionPrefs;
import unnamed.ViolateLoader;

public class ViolateHistoryTab extends BaseLayoutView implements LoadMoreExpandedListView.LoadMoreListener {
    /**
     * Expected page length from the server. A page with fewer rows is treated as the last one, and
     * the list's load-more threshold uses the same value.
     */
    private static final int PAGE_SIZE = 15;
    protected ExpandedTabView tabView;
    private LockHistoryFragment host;
    private LockHistoryActivity activity;
    private ViolateLoader loader;
    private ViolateLoader.LoadRequest request;
    private GroupAdapter adapter;
    /**
     * Set by each successful load and read by canLoadMore. It is false until the first page
     * arrives, so no load-more request goes out before that.
     */
    private boolean hasMore;

    public ViolateHistoryTab(LockHistoryFragment host) {
        super(
                host.getBaseActivity(),
                R.string.violate_history_tab_title,
                R.layout.lock_violate_history_tabview);
        this.activity = (LockHistoryActivity) host.getBaseActivity();
        this.host = host;

        loader = new ViolateLoader(new LoadCallback());
        // This request object is created once and reused for every page and range; its page,
        // startTime and endTime fields are changed in place before each reload.
        request = new ViolateLoader.LoadRequest(activity.walletData.code, activity.walletData.type);
    }

    private void reload() {
        loader.load(request);
    }

    private class LoadCallback implements ResponseCallback<ViolateLoader.LoadResult> {
        @Override
        public void onStart(int type) {
            // The pull-to-refresh and load-more indicators are stopped here, when the request
            // starts, not when its result arrives.
            tabView.finishLoadMore();
            tabView.stopRefreshing();
        }

        @Override
        public void onError(int type, Throwable t) {
            tabView.showAlert(R.string.error_alert);
            // Undoes the increment made by canLoadMore so the same page is asked for again next
            // time. After a failed first load, page stays at 1.
            if (request.page > 1) request.page--;
        }

        @Override
        public void onSuccess(int type, ViolateLoader.LoadResult result) {
            // A full page means there may be more: 15 items sets hasMore, while 14 items or a null
            // list clears it.
            hasMore = result.items != null && result.items.size() >= PAGE_SIZE;
            // Page 1 comes from a refresh or a new range, so the old day groups are dropped before
            // the new rows are added.
            if (request.page == 1) {
                adapter.clear();
            }
            if (CommonUtils2.isEmptyList(result.items)) {
                // An empty later page adds nothing and leaves the rows already shown in place.
                // Only an empty first page shows the empty message.
                if (request.page == 1) {
                    tabView.showAlert(R.string.lock_violate_empty_alert);
                }
            } else {
                adapter.addItems(result.items);
                tabView.showExpandableAdapter(adapter);
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        // Advancing the page before reload makes onSuccess append instead of clearing. If the load
        // fails, onError steps the page back.
        if (hasMore) {
            request.page++;
            reload();
        }
        return hasMore;
    }

    private static class GroupAdapter extends BaseExpandableListAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private long timeOffset;
        /**
         * dayKeys and dayItems share the keys 0..n-1, assigned in the order days first appear, so
         * valueAt(group) and get(group) address the same day. dayKeys holds each day's start as
         * seconds.
         */
        private SparseArray<Long> dayKeys = new SparseArray<>();
        private SparseArray<List<ViolateLoader.ViolationItem>> dayItems = new SparseArray<>();
        private final int headerBackground;

        /**
         * Groups items by day. An item joins an existing group when its day key matches and
         * otherwise opens a new group at the next index. Example: items at 08:00 and 21:00 of one
         * day and 09:00 of the next give two groups, of two items and one item. A later page with
         * another item from the second day joins that group instead of opening a new one.
         */
        public void addItems(List<ViolateLoader.ViolationItem> items) {
            int index = dayKeys.size();
            nextItem:
            for (ViolateLoader.ViolationItem item : items) {
                Calendar day = Calendar.getInstance();
                // Seconds become milliseconds and are shifted by the stored server time delta, so
                // the day boundary follows the corrected clock. getChildView applies the same
                // shift.
                long time0 = item.timestamp * 1000L - timeOffset;
                day.setTimeInMillis(time0);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);

                // Converted back to seconds, so a single key stands for every item of that day.
                long key = day.getTimeInMillis() / 1000L;
                key = Math.abs(key);

                // index equals dayKeys.size() at the start of the call and grows only when a day
                // is added. So index 0 means no groups exist yet and there is nothing to search.
                if (index != 0) {
                    // find duplicated day
                    for (int i = 0; i < dayKeys.size(); i++) {
                        if (dayKeys.get(i) == key) {
                            dayItems.get(i).add(item);
                            continue nextItem;
                        }
                        // Reaching the last group without a match means the day is new, so it is
                        // stored at index, the next free key.
                        if (i == dayKeys.size() - 1) {
                            dayKeys.put(index, key);
                            dayItems.put(index, new ArrayList<>());
                            dayItems.get(index).add(item);
                            break;
                        }
                    }
                } else {
                    dayKeys.put(index, key);
                    dayItems.put(index, new ArrayList<>());
                    dayItems.get(index).add(item);
                }
                index++;
            }
        }

        /**
         * Called by LoadCallback for page 1 only. After this, addItems starts again from index 0.
         */
        public void clear() {
            dayKeys.clear();
            dayItems.clear();
        }

        private class ChildHolder {
            private ExtendedTextView timeText;
            private ExtendedTextView typeText;
            private ExtendedTextView addressText;

            private View addressLayout;
        }

        private GroupAdapter(Activity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            // Read once, when the adapter is built; a delta that changes later does not affect
            // this adapter.
            timeOffset = SessionPrefs.getServerTimeDelta();

            headerBackground = ContextCompat.getColor(activity, R.color.lock_detail_subheader_bg);
        }

        @Override
        public Object getChild(int group, int child) {
            if (dayItems.valueAt(group) == null) {
                return null;
            }
            return dayItems.valueAt(group).get(child);
        }

        @Override
        public long getChildId(int group, int child) {
            // Ids are positions within a group, which is why hasStableIds reports false.
            return child;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View view, ViewGroup parent) {
            ViolateLoader.ViolationItem item = (ViolateLoader.ViolationItem) getChild(group, child);
            ChildHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.lock_violate_item, parent, false);
                holder = new ChildHolder();
                holder.timeText = view.findViewById(R.id.lock_violate_history_time);
                holder.typeText = view.findViewById(R.id.lock_violate_history_type);
                holder.addressText = view.findViewById(R.id.lock_violate_history_address_from);
                holder.addressLayout = view.findViewById(R.id.lock_violate_address_layout);
                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }

            if (item == null) {
                return view;
            }

            long time0 = item.timestamp * 1000L - timeOffset;
            String sTime = CommonUtils2.formatTimeOfDay(time0);
            holder.timeText.setText(sTime);
            holder.typeText.setText(item.violationType);
            // Both branches set the address row's visibility because a recycled row may carry the
            // other state.
            if (!TextUtils.isEmpty(item.address)) {
                holder.addressText.setText(item.address);
                holder.addressLayout.setVisibility(View.VISIBLE);
            } else {
                holder.addressLayout.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int group) {
            if (dayItems != null && dayItems.valueAt(group) != null) {
                return dayItems.valueAt(group).size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return (Long) dayKeys.valueAt(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return dayKeys == null ? 0 : dayKeys.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.expanded_list_group, null);
            }
            if (getGroup(groupPosition) == null) {
                return view;
            }
            view.setBackgroundColor(headerBackground);

            // The group key was already shifted by the server delta in addItems, so here it is
            // only scaled back to milliseconds.
            long headerTimestamp = (Long) getGroup(groupPosition) * 1000L;
            String sTime = CommonUtils2.formatDateDmy(headerTimestamp);
            TextView timeText = view.findViewById(R.id.group_title);

            timeText.setTypeface(null, Typeface.BOLD);
            timeText.setText(sTime);

            // The parent must be a LoadMoreExpandedListView. Each group is expanded as soon as its
            // header is drawn, so days never stay collapsed, and no indicator arrow is shown.
            LoadMoreExpandedListView listview = (LoadMoreExpandedListView) parent;
            listview.setGroupIndicator(null);
            listview.expandGroup(groupPosition);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onLayoutReady() {
        // tabView and adapter are created here; LoadCallback and onEvent depend on both, so this
        // must run before any load.
        tabView = rootView.findViewById(R.id.LockViolateHistoryFragment_loadmore);
        tabView.listView.setLoadMoreListener(this);
        tabView.listView.setDividerHeight(0);
        tabView.listView.setThreshold(PAGE_SIZE);
        // Pull-to-refresh reloads the current range from page 1, which makes onSuccess clear the
        // list first.
        tabView.setOnRefreshListener(() -> {
            tabView.refreshLayout.setRefreshing(true);
            request.page = 1;
            reload();
        });

        adapter = new GroupAdapter(activity);
        tabView.listView.setAdapter(adapter);

        LogHelper.logDebug("ViolateHistoryTabView onCreateView $$$$$$$$$$$$$$$$$$$$$");
        LogHelper.logValue(request);
    }

    @Override
    public void onEvent(Object... objects) {
        // objects[0] and objects[1] must be Long values, the start and end of the range in the
        // same units as the request's fields; any other type fails the cast.
        long startTime = (Long) objects[0];
        long endTime = (Long) objects[1];
        // A repeated identical range does nothing, so no duplicate request is sent. A new range
        // loads from page 1 and replaces the old rows.
        if (startTime != request.startTime || endTime != request.endTime) {
            request.page = 1;
            request.startTime = startTime;
            request.endTime = endTime;
            tabView.showProgress();
            reload();
        }
    }

    @Override
    public void onCommand(Object... objects) {
        // Commands are handled exactly like events.
        onEvent(objects);
    }
}
