/*
 * Shows a per-type summary of a driver's violations. There is one card per violation type, holding
 * its records, a total and, for the type the server marks as current, its current and maximum
 * counts. The summary loads when the layout is first ready and again on pull-to-refresh. onSuccess
 * turns the result into StatisticGroup objects through buildGroups and swaps in a new
 * StatisticAdapter each time. The time range is fixed when the tab is built and onEvent does
 * nothing, so range changes from the host do not reach this tab.
 */
package com.peltafen.sdriver.lock.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExpandedListView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.DriverViolationSummaryRequest;
import unnamed.DriverViolationSummaryRequest.ViolationRecord;
import unnamed.DriverViolationSummaryRequest.ViolationType;
import unnamed.ResponseCallback;

public class ViolateStatisticTab extends BaseLayoutView {
    /**
     * Used only as the list's threshold here. This tab registers no load-more listener and nothing
     * in it pages the request.
     */
    private static final int PAGE_SIZE = 15;
    protected ExtendedTabView tabView;
    private LockHistoryFragment host;
    private LockHistoryActivity activity;
    private DriverViolationSummaryRequest loader;
    /**
     * Created once and sent unchanged by every reload.
     */
    private DriverViolationSummaryRequest.DriverInfo request;

    public ViolateStatisticTab(LockHistoryFragment host) {
        super(
                host.getBaseActivity(), R.string.lock_violate_statistic,
                R.layout.lock_violate_statistic);
        this.activity = (LockHistoryActivity) host.getBaseActivity();
        this.host = host;

        loader = new DriverViolationSummaryRequest(new StatisticCallback());
        request = new DriverViolationSummaryRequest.DriverInfo(activity.walletData.code, activity.walletData.type);

        // Both bounds come from one Calendar through the same conversion, so startTime equals
        // endTime.
        Calendar now = Calendar.getInstance();
        request.startTime = host.toEpochSeconds(now);
        request.endTime = host.toEpochSeconds(now);
    }

    /**
     * Used for the first load, where the full progress view is wanted. Pull-to-refresh calls
     * reload directly because its spinner is already showing.
     */
    private void refreshList() {
        tabView.showProgress();
        reload();
    }

    private void reload() {
        loader.execute(request);
    }

    private class StatisticCallback implements ResponseCallback<DriverViolationSummaryRequest.ViolationSummaryResult> {
        @Override
        public void onStart(int type) {
            tabView.finishLoadMore();
            tabView.stopRefreshing();
        }

        @Override
        public void onError(int type, Throwable t) {
            tabView.showAlert(R.string.error_alert);
        }

        @Override
        public void onSuccess(int type, DriverViolationSummaryRequest.ViolationSummaryResult result) {
            // An empty or null list replaces any shown cards with the empty message. Otherwise a
            // fresh adapter replaces the old one, so results are never merged.
            if (CommonUtils2.isEmptyList(result.items)) {
                tabView.showAlert(R.string.lock_statistic_empty_alert);
            } else {
                StatisticAdapter adapter = new StatisticAdapter(activity, buildGroups(result));
                tabView.updateAdapter(adapter);
            }
        }
    }

    /**
     * Groups records by type and totals them: a BY_POINT record adds points times count, and a
     * record of any other type adds its count. Example: BY_POINT records with points 2 and count
     * 3, and points 5 and count 1, give a total of 11; the same two records under another type
     * give 4. Groups come back in HashMap iteration order, not in record order.
     */
    private List<StatisticGroup> buildGroups(DriverViolationSummaryRequest.ViolationSummaryResult result) {
        if (result.items == null || result.items.isEmpty()) {
            return new ArrayList<>();
        }

        HashMap<ViolationType, StatisticGroup> groups = new HashMap<>();
        for (DriverViolationSummaryRequest.ViolationRecord item : result.items) {
            // Null records are skipped and do not create a group.
            if (item == null) {
                continue;
            }
            StatisticGroup statisticGroup = groups.get(item.violationType);
            if (statisticGroup == null) {
                statisticGroup = new StatisticGroup(item.violationType);
                groups.put(item.violationType, statisticGroup);
                // Only the group whose type matches the result's own violationType receives the
                // normal and violation counts, and only when that group is first created.
                if (item.violationType == result.violationType) {
                    statisticGroup.setCurrentLimits(result.normalCount, result.violationCount);
                }
            }
            statisticGroup.addItem(item);
            if (item.violationType == ViolationType.BY_POINT) {
                statisticGroup.addPoints(item.points * item.count);
            } else {
                statisticGroup.addPoints(item.count);
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Data for one card: the records of one type and their total, plus current and maximum counts
     * that mean something only when configured is true.
     */
    private static class StatisticGroup {

        public ViolationType type;
        private List<DriverViolationSummaryRequest.ViolationRecord> items;
        private int total = 0;
        private int currentPoint;
        private int maxPoint;
        /**
         * Set only by setCurrentLimits. The adapter uses it to append the current-config label and
         * to show the current and maximum rows.
         */
        private boolean configured = false;

        private StatisticGroup(ViolationType type) {
            this.type = type;
            items = new ArrayList<>();
            total = 0;
        }

        private void addPoints(int points) {
            total += points;
        }

        private void addItem(DriverViolationSummaryRequest.ViolationRecord item) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
        }

        private void setCurrentLimits(int currentCount, int maxCount) {
            currentPoint = currentCount;
            maxPoint = maxCount;
            configured = true;
        }
    }

    private static class StatisticAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private List<StatisticGroup> groups;

        /**
         * Keeps the given list as is; onSuccess builds a new adapter for each result instead of
         * changing this one.
         */
        private StatisticAdapter(Activity activity, List<StatisticGroup> groups) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public StatisticGroup getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class StatisticHolder {
            private ExtendedTextView typeText;
            private View errorLayout;
            private ExpandedListView errorList;

            private View errorLayout1;
            private ExtendedTextView errorHeader1;
            private ExtendedTextView errorHeader2;

            private View totalLayout;
            private ExtendedTextView pointText;

            private View infoLayout;

            private View currentPointLayout;
            private ExtendedTextView currentPointText;

            private View maxPointLayout;
            private ExtendedTextView maxPointText;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            StatisticGroup group = getItem(i);

            StatisticHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.lock_violate_statistic_adapter, viewGroup, false);
                holder = new StatisticHolder();
                holder.typeText = view.findViewById(R.id.Adapter_statistic_type);

                holder.errorLayout = view.findViewById(R.id.Adapter_statistic_error_layout);
                holder.errorList = view.findViewById(R.id.Adapter_statistic_error);

                holder.totalLayout = view.findViewById(R.id.Adapter_statistic_total_layout);
                holder.pointText = view.findViewById(R.id.Adapter_statistic_point);

                holder.currentPointLayout = view.findViewById(R.id.Adapter_statistic_current_point_layout);
                holder.currentPointText = view.findViewById(R.id.Adapter_statistic_current_point);

                holder.maxPointLayout = view.findViewById(R.id.Adapter_statistic_max_point_layout);
                holder.maxPointText = view.findViewById(R.id.Adapter_statistic_max_point);

                holder.infoLayout = view.findViewById(R.id.Adapter_statistic_info_layout);

                holder.errorHeader1 = view.findViewById(R.id.Adapter_statistic_error_header_1);
                holder.errorHeader2 = view.findViewById(R.id.Adapter_statistic_error_header_2);
                holder.errorLayout1 = view.findViewById(R.id.Adapter_statistic_error_layout_1);
                view.setTag(holder);
            } else {
                holder = (StatisticHolder) view.getTag();
            }

            // The type's messageId supplies the title. The configured group gets the
            // current-config text appended after a space.
            String type = activity.getString(group.type.messageId);
            if (group.configured) {
                type = CommonUtils.newBuilder(type, " ")
                        .append(activity.getString(R.string.violate_current_config)).toString();
            }
            holder.typeText.setText(type);

            // Each visibility here is set in both branches because rows are recycled, so a view
            // may come from a card of another type.
            if (group.items == null || group.items.isEmpty()) {
                holder.errorLayout.setVisibility(View.GONE);
            } else {
                holder.errorLayout.setVisibility(View.VISIBLE);
                holder.errorList.setAdapter(new ErrorItemAdapter(group.items, group.type));
            }

            // Private-count cards show no total or limits block.
            if (group.type == ViolationType.BY_NUMBER_VIOLATE_PRIVATE) {
                holder.infoLayout.setVisibility(View.GONE);
            } else {
                holder.infoLayout.setVisibility(View.VISIBLE);
                // BY_POINT totals are labelled as points and other types as counts, matching how
                // buildGroups summed them.
                int totalRes = group.type == ViolationType.BY_POINT
                        ? R.string.lock_statistic_total_point_title
                        : R.string.lock_statistic_total_count_title;
                holder.pointText.setText(activity.getString(totalRes, group.total));
                if (group.configured) {
                    holder.currentPointLayout.setVisibility(View.VISIBLE);
                    holder.maxPointLayout.setVisibility(View.VISIBLE);
                    int currentRes = group.type == ViolationType.BY_POINT
                            ? R.string.lock_statistic_current_point : R.string.lock_statistic_current_point_count;
                    int maxRes = group.type == ViolationType.BY_POINT
                            ? R.string.lock_statistic_max_point : R.string.lock_statistic_max_point_count;
                    holder.currentPointText.setText(activity.getString(currentRes, group.currentPoint));
                    holder.maxPointText.setText(activity.getString(maxRes, group.maxPoint));
                } else {
                    holder.currentPointLayout.setVisibility(View.GONE);
                    holder.maxPointLayout.setVisibility(View.GONE);
                }
            }
            // Reset to visible first so that a row recycled from a public card does not keep this
            // section hidden. Only BY_NUMBER_VIOLATE_PUBLIC hides it below.
            holder.errorLayout1.setVisibility(View.VISIBLE);
            if (group.type == ViolationType.BY_POINT) {
                holder.errorHeader1.setText(R.string.lock_statistic_point_header_config);
                holder.errorHeader2.setText(R.string.lock_statistic_point_header_violate);
            } else if (group.type == ViolationType.BY_NUMBER_VIOLATE_PRIVATE) {
                holder.errorHeader1.setText(R.string.lock_statistic_private_header_config);
                holder.errorHeader2.setText(R.string.lock_statistic_private_header_violate);
            } else if (group.type == ViolationType.BY_NUMBER_VIOLATE_PUBLIC) {
                holder.errorHeader1.setText(R.string.lock_statistic_public_header_config);
                holder.errorHeader2.setText(R.string.lock_statistic_public_header_violate);
                holder.errorLayout1.setVisibility(View.GONE);
            }

            return view;
        }

        private class ErrorItemAdapter extends BaseAdapter {

            /**
             * Inner, non-static class, so it takes its inflater from the enclosing adapter's
             * activity.
             */
            private LayoutInflater inflater = activity.getLayoutInflater();
            private List<ViolationRecord> items;
            private ViolationType type;

            public ErrorItemAdapter(List<ViolationRecord> items, ViolationType type) {
                this.items = items;
                this.type = type;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public ViolationRecord getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViolationRecord item = getItem(i);
                ErrorItemHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.lock_violate_statistical_item, viewGroup, false);
                    holder = new ErrorItemHolder();
                    holder.titleText = view.findViewById(R.id.ViolateStatistic_title);
                    holder.configText = view.findViewById(R.id.ViolateStatistic_current_config_server);
                    holder.countText = view.findViewById(R.id.ViolateStatistic_count);
                    holder.layout = view.findViewById(R.id.ViolateStatistic_item_current_config_layout);
                    view.setTag(holder);
                } else {
                    holder = (ErrorItemHolder) view.getTag();
                }

                // Each row shows the record's label, its points and its count.
                holder.titleText.setText(item.label);
                holder.configText.setText(String.valueOf(item.points));
                holder.countText.setTextValue(String.valueOf(item.count));

                // The points column is hidden for BY_NUMBER_VIOLATE_PUBLIC, matching the section
                // getView hides on public cards.
                if (type == ViolationType.BY_NUMBER_VIOLATE_PUBLIC) {
                    holder.layout.setVisibility(View.GONE);
                } else {
                    holder.layout.setVisibility(View.VISIBLE);
                }
                return view;
            }

            private class ErrorItemHolder {
                private ExtendedTextView titleText;
                private ExtendedTextView configText;
                private View layout;
                private ExtendedTextView countText;
            }
        }
    }


    @Override
    public void onLayoutReady() {
        initView();
    }

    /**
     * The tabView check makes setup and the first load happen only once, even if onLayoutReady is
     * called again.
     */
    private void initView() {
        if (tabView != null) {
            return;
        }
        tabView = rootView.findViewById(R.id.LockViolateStatistic_loadmore);
        tabView.listView.setDividerHeight(0);
        tabView.listView.setThreshold(PAGE_SIZE);
        // Refresh reloads the same fixed range.
        tabView.setOnRefreshListener(() -> {
            tabView.refreshLayout.setRefreshing(true);
            reload();
        });
        refreshList();
    }

    /**
     * Empty, so range events from the host leave this tab unchanged.
     */
    @Override
    public void onEvent(Object... objects) {
    }

    @Override
    public void onCommand(Object... objects) {
        // Commands reach the empty onEvent, so they have no effect.
        onEvent(objects);
    }
}
