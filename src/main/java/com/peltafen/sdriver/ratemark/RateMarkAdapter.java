/*
 * Feeds an expandable list with rating items grouped by calendar day. groupByDay appends each page
 * of items to two SparseArrays that share keys 0 to n-1, in order of first appearance. timestamps
 * holds each group's day-start key in seconds and groupedItems holds its items. List positions map
 * to those keys through valueAt, which holds only while the keys stay contiguous from 0, as
 * groupByDay and clearGroups keep them. Each group view expands its own group, and each child row
 * opens its item's detail through RateMarkActivity.openDetail.
 */
package com.peltafen.sdriver.ratemark;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.RateMarkRequest;
import unnamed.SessionPrefs;
import unnamed.UiUtils;

public class RateMarkAdapter extends BaseExpandableListAdapter {

    /**
     * Server time delta, read once at construction; item times are shifted back by it before
     * grouping and display.
     */
    private long timeOffset;

    private RateMarkActivity activity;
    private LayoutInflater inflater;

    private SparseArray<Long> timestamps = new SparseArray<>();
    private SparseArray<List<RateMarkRequest.RateMarkItem>> groupedItems = new SparseArray<>();

    public RateMarkAdapter(RateMarkActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        timeOffset = SessionPrefs.getServerTimeDelta();
    }

    public void groupByDay(List<RateMarkRequest.RateMarkItem> items) {
        // Starting from the current count lets a later page add to the groups of earlier pages
        // instead of replacing them.
        int numberOfGroup = timestamps.size();
        for (RateMarkRequest.RateMarkItem item : items) {
            Calendar toDay = Calendar.getInstance();
            // item.timestamp is in seconds; the 1000L multiplier keeps the product in long
            // arithmetic.
            toDay.setTimeInMillis(item.timestamp * 1000L - timeOffset);
            toDay.set(Calendar.HOUR_OF_DAY, 0);
            toDay.set(Calendar.MINUTE, 0);
            toDay.set(Calendar.SECOND, 0);
            // Milliseconds are not cleared here, but dividing by 1000 drops them, so every time on
            // the same local day gives the same key.
            long timeKey = Math.abs(toDay.getTimeInMillis() / 1000);
            if (numberOfGroup == 0) {
                timestamps.put(numberOfGroup, timeKey);
                groupedItems.put(numberOfGroup, new ArrayList<RateMarkRequest.RateMarkItem>());

                groupedItems.get(numberOfGroup).add(item);
                numberOfGroup++;
            } else {
                // A linear search: a matching key adds the item to that group, and reaching the
                // last group without a match opens a new one. Example: items on day A, then day B,
                // then day A again give group 0 = A with two items and group 1 = B.
                for (int index = 0; index < timestamps.size(); index++) {
                    // The stored Long is unboxed for this comparison, so values are compared, not
                    // references.
                    if (timestamps.get(index) == timeKey) {
                        groupedItems.get(index).add(item);
                        break;
                    } else if (index == timestamps.size() - 1) {
                        timestamps.put(numberOfGroup, timeKey);
                        groupedItems.put(numberOfGroup, new ArrayList<RateMarkRequest.RateMarkItem>());

                        groupedItems.get(numberOfGroup).add(item);
                        numberOfGroup++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The activity calls this before a first page, so the next groupByDay starts again at key 0.
     */
    void clearGroups() {
        timestamps.clear();
        groupedItems.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupedItems.valueAt(groupPosition) == null) {
            return null;
        }
        return groupedItems.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final RateMarkRequest.RateMarkItem item = (RateMarkRequest.RateMarkItem) getChild(groupPosition, childPosition);

        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rate_mark_item, parent, false);

            viewHolder = new ChildViewHolder();
            viewHolder.iconBookTime = convertView.findViewById(R.id.ic_rate_mark_book_time);
            viewHolder.bookTime = convertView.findViewById(R.id.rate_mark_book_time);
            viewHolder.addressFrom = convertView.findViewById(R.id.rate_mark_address_from);
            viewHolder.iconPoint = convertView.findViewById(R.id.ic_rate_mark_point);
            viewHolder.pointText = convertView.findViewById(R.id.rate_mark_point);
            viewHolder.iconPointTotal = convertView.findViewById(R.id.ic_rate_mark_point_total);
            viewHolder.pointTotalText = convertView.findViewById(R.id.rate_mark_point_total);
            viewHolder.statusText = convertView.findViewById(R.id.rate_mark_status);
            viewHolder.reasonText = convertView.findViewById(R.id.rate_mark_reason);
            viewHolder.betweenStatusText = convertView.findViewById(R.id.rate_mark_between_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The listener is set on every bind, so a recycled row opens the item it now shows.
        convertView.setOnClickListener(view -> {
            activity.openDetail(item);
        });

        // A missing item leaves the recycled row's earlier content in place.
        if (item == null) {
            return convertView;
        }

        // The shown time uses the same offset as the grouping, so each row sits under the day its
        // time belongs to.
        viewHolder.bookTime.setText(CommonUtils2.formatTimeHm(new Date(item.timestamp * 1000L - timeOffset)));

        if (TextUtils.isEmpty(item.address)) {
            viewHolder.addressFrom.setText(R.string.history_detail_no_address);
        } else {
            viewHolder.addressFrom.setText(item.address);
        }

        viewHolder.pointText.setText(activity.getResources().getString(R.string.rm_point_in_trip, item.point + ""));

        // Both tints are set or cleared on every bind, since a recycled row may still carry the
        // red from a negative item.
        if (item.point < 0) {
            viewHolder.iconPoint.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
            viewHolder.iconPointTotal.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
        } else {
            viewHolder.iconPoint.clearColorFilter();
            viewHolder.iconPointTotal.clearColorFilter();
        }

        viewHolder.pointTotalText.setText(activity.getString(R.string.rm_point_current_total, item.totalPoint + ""));

        UiUtils.hideViews(viewHolder.reasonText, viewHolder.betweenStatusText);

        RateMarkRequest.RateMarkItem.ItemStatus status = RateMarkRequest.RateMarkItem.ItemStatus.fromCode(item.statusCode);
        if (status != null) {
            int color = ContextCompat.getColor(activity, status.getColorRes());

            viewHolder.statusText.setTextColor(color);
            viewHolder.statusText.setText(status.getLabel());
        } else {
            viewHolder.statusText.setText("");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupedItems == null || groupedItems.valueAt(groupPosition) == null) {
            return 0;
        }
        return groupedItems.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return timestamps.valueAt(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return timestamps == null ? 0 : timestamps.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.expanded_list_group, null);
        }
        if (getGroup(groupPosition) == null) {
            return convertView;
        }
        ExtendedTextView groupTitle = convertView.findViewById(R.id.group_title);
        // The key is day start in seconds, so it is scaled back to milliseconds for formatting.
        groupTitle.setText(CommonUtils2.formatDateDmy((long) getGroup(groupPosition) * 1000));
        ExpandableListView eLV = (LoadMoreExpandedListView) parent;
        eLV.setGroupIndicator(null);
        // Expanding on every draw keeps each group open, and the null indicator removes the expand
        // arrow.
        eLV.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when groups are cleared, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        private ImageView iconBookTime;
        private ExtendedTextView bookTime;
        private ExtendedTextView addressFrom;
        private ImageView iconPoint;
        private ExtendedTextView pointText;
        private ImageView iconPointTotal;
        private ExtendedTextView pointTotalText;
        private ExtendedTextView statusText;
        private ExtendedTextView reasonText;
        private ExtendedTextView betweenStatusText;
    }
}
