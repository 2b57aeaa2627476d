/*
 * Groups history trips by local day for an expandable list: each group is one day, and its
 * children are that day's trips in the order they were added. addTrips turns each trip's server
 * timestamp into the local midnight in seconds, then appends the trip to the group with that day
 * or opens a new group. groupTimes and groupedTrips share the same keys 0, 1, 2 and must stay in
 * step, because the getters read them by position with valueAt. Child rows show time, addresses,
 * money, status and payment kind and open a detail dialog on tap; group rows show the date and
 * expand their group.
 */
package com.peltafen.sdriver.history;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.fonticon.FontIcon;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.R;
import unnamed.ChatMessage;
import unnamed.CommonUtils2;
import unnamed.SessionPrefs;
import unnamed.TripStatus;
import unnamed.UiUtils;

public class HistoryListAdapter<T extends ChatMessage> extends BaseExpandableListAdapter {

    /**
     * Server time delta read once when the adapter is built and subtracted from every timestamp,
     * so later changes to it are not seen here.
     */
    private long timeOffset;
    private HistoryActivity activity;
    private LayoutInflater inflater;
    /**
     * Trips per day group, keyed 0, 1, 2 in creation order; groupTimes holds the midnight in
     * seconds under the same key.
     */
    private SparseArray<List<T>> groupedTrips = new SparseArray<List<T>>();
    private SparseArray<Long> groupTimes = new SparseArray<Long>();
    /**
     * Maps flagByte to a pair of resources: first is the payment label, second the icon text; key
     * 0 is the fallback for unknown values.
     */
    private SparseArray<Pair<Integer, Integer>> paymentIcons;

    /**
     * Holds the row's views in the row's tag so recycled rows skip findViewById.
     */
    private class ItemViewHolder {
        private ExtendedTextView time;
        private ExtendedTextView addressFrom;

        private LinearLayout addressToLayout;
        private ExtendedTextView addressTo;

        private ImageView totalMoneyIcon;
        private ExtendedTextView totalMoney;

        private ImageView promotionMoneyIcon;
        private ExtendedTextView promotionMoney;

        private ExtendedTextView status;

        private ExtendedTextView reason;
        private ExtendedTextView betweenStatus;

        private View typePaymentLayout;
        private ExtendedTextView typePayment;
        private FontIcon typePaymentIcon;
    }

    public HistoryListAdapter(HistoryActivity activity) {
        super();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.timeOffset = SessionPrefs.getServerTimeDelta();
        this.paymentIcons = HistoryActivity.createOperatorFeeIcons();
    }


    /**
     * Appends to the existing groups; call clearTrips first to rebuild from scratch. No change
     * notification is sent here.
     */
    public void addTrips(List<T> trips) {
        int count = groupTimes.size();
        for (T trip : trips) {
            Calendar cal = Calendar.getInstance();
            // timestamp is in seconds; e.g. 90000 with a zero offset falls 25 hours after the
            // epoch and is grouped under that day's midnight in the device time zone.
            cal.setTimeInMillis(trip.timestamp * 1000L - timeOffset);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Milliseconds are not reset, but the division to seconds drops them, so every trip of
            // one day yields the same key.
            long dayTime = Math.abs(cal.getTimeInMillis() / 1000);
            // Tao group neu khong co group nao
            if (count != 0) {
                for (int i = 0; i < groupTimes.size(); i++) {
                    // Groups are scanned in key order and the first with the same midnight takes
                    // the trip.
                    if (groupTimes.get(i).longValue() == dayTime) {// trung dateTime so voi 1 group --> them vao group
                        groupedTrips.get(i).add(trip);
                        break;
                    } else {
                        // Reaching the last group without a match opens a new one under key count,
                        // which equals the group count because keys stay dense from 0.
                        if (i == groupTimes.size() - 1) {// Ko co group nao --> tao group moi
                            groupTimes.put(count, dayTime);
                            groupedTrips.put(count, new ArrayList<T>());
                            groupedTrips.get(count).add(trip);
                            count++;
                            break;
                        }
                    }
                }
            } else {
                // Reached only while there are no groups yet; once count is above zero, the scan
                // above is used.
                groupTimes.put(count, dayTime);
                groupedTrips.put(count, new ArrayList<T>());
                groupedTrips.get(count).add(trip);
                count++;
            }
        }
    }

    public void clearTrips() {
        groupTimes.clear();
        groupedTrips.clear();
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Position and key coincide because the keys are dense from 0, so valueAt gives the group
        // for a list position.
        return groupedTrips.valueAt(groupPosition) == null ? null : groupedTrips.valueAt(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChatMessage child = (ChatMessage) getChild(groupPosition, childPosition);
        final ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_book_taxi_item, parent, false);
            holder = new ItemViewHolder();
            holder.time = convertView.findViewById(R.id.history_book_time);
            holder.addressFrom = convertView.findViewById(R.id.history_address_from);

            holder.addressToLayout = convertView.findViewById(R.id.history_address_to_layout);
            holder.addressTo = convertView.findViewById(R.id.history_address_to);

            holder.totalMoney = convertView.findViewById(R.id.history_total_money);
            holder.totalMoneyIcon = convertView.findViewById(R.id.history_total_money_icon);

            holder.promotionMoney = convertView.findViewById(R.id.history_promotion_money);
            holder.promotionMoneyIcon = convertView.findViewById(R.id.history_promotion_money_icon);

            holder.status = convertView.findViewById(R.id.history_status);
            holder.reason = convertView.findViewById(R.id.history_reason);
            holder.betweenStatus = convertView.findViewById(R.id.history_between_status);

            holder.typePayment = convertView.findViewById(R.id.history_type_payment);
            holder.typePaymentIcon = convertView.findViewById(R.id.history_type_payment_icon);
            holder.typePaymentLayout = convertView.findViewById(R.id.history_type_payment_layout);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // The listener is set on every bind, replacing the one on a recycled row so the tap opens
        // this row's trip; a boolean resource chooses between the two detail dialogs.
        convertView.setOnClickListener(v -> {
            if (activity.getBooleanRes(R.bool.ENABLE_SHOW_HISTORY_DETAIL)) {
                activity.showFragmentDialog(HistoryDetailFragment.newInstance(activity, child));
            } else {
                activity.showFragmentDialog(HistoryDetailDialogFragment.newInstance(activity, child));
            }
        });

        if (child == null) return convertView;

        holder.time.setText(CommonUtils2.formatTimeHm(new Date(child.timestamp * 1000L - timeOffset)));
        if (TextUtils.isEmpty(child.content)) {
            holder.addressFrom.setText(R.string.history_detail_no_address);
        } else {
            holder.addressFrom.setText(child.content);
        }

        if (!TextUtils.isEmpty(child.senderName)) {
            holder.addressTo.setText(child.senderName);
            UiUtils.showView(holder.addressToLayout);
        } else {
            UiUtils.hideView(holder.addressToLayout);
        }

        // child.type is shown as the total; zero or less hides the icon and value.
        if (child.type > 0) {
            holder.totalMoney.setText(activity.getResources().getString(R.string.history_detail_list_money_total, CommonUtils2.formatNumber(child.type)));
            UiUtils.showViews(holder.totalMoneyIcon, holder.totalMoney);
        } else {
            UiUtils.hideViews(holder.totalMoneyIcon, holder.totalMoney);
        }

        // Any non-empty extra shows the promotion row, even one that parses to zero.
        if (TextUtils.isEmpty(child.extra)) {
            UiUtils.hideViews(holder.promotionMoneyIcon, holder.promotionMoney);
        } else {
            holder.promotionMoney.setText(activity.getString(R.string.history_money_detail_format, CommonUtils2.formatNumber(CommonUtils2.parseFloatSafe(child.extra))));
            UiUtils.showViews(holder.promotionMoneyIcon, holder.promotionMoney);
        }

        // Reason views are hidden first so a row recycled from a cancelled trip does not keep
        // them; only CANCEL shows them again.
        UiUtils.hideViews(holder.reason, holder.betweenStatus);
        TripStatus status = TripStatus.fromValue(child.status);
        if (status != null) {
            holder.status.setTextColor(ContextCompat.getColor(activity, status.getColorRes()));
            if (status == TripStatus.CANCEL) {
                holder.status.setText(status.getTitleRes());
                UiUtils.showViews(holder.betweenStatus, holder.reason);
                if (child.url != null) {
                    holder.reason.setText(child.url);
                } else {
                    holder.reason.setText("");
                }
            } else {
                holder.status.setText(child.url);
            }
        } else {
            holder.status.setText(child.url);
        }

        // Only DONE trips show how they were paid.
        if (status == TripStatus.DONE) {
            Pair<Integer, Integer> iconPaymentPair = this.paymentIcons.get(child.flagByte);
            if (iconPaymentPair == null) {
                // fall back to cash
                iconPaymentPair = this.paymentIcons.get(0);
            }
            holder.typePayment.setText(iconPaymentPair.first);
            holder.typePaymentIcon.setText(iconPaymentPair.second);
            holder.typePaymentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.typePaymentLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a position with no list, so an empty group renders no children.
        if (groupedTrips == null || groupedTrips.valueAt(groupPosition) == null) return 0;
        return groupedTrips.valueAt(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupTimes.valueAt(groupPosition);
    }

    public int getGroupCount() {
        return groupTimes == null ? 0 : groupTimes.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The group title turns the midnight seconds back into milliseconds for formatting. Each group
     * bound here is expanded and its indicator removed, so groups stay open once drawn; the cast
     * needs the parent to be a LoadMoreExpandedListView.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.expanded_list_group, null);
        if (getGroup(groupPosition) == null) return ret;
        TextView title = ((ExtendedTextView) ret.findViewById(R.id.group_title));
        title.setText(CommonUtils2.formatDateDmy(((Long) getGroup(groupPosition)).longValue() * 1000L));

        ExpandableListView lvParent = (LoadMoreExpandedListView) parent;
        lvParent.setGroupIndicator(null);
        lvParent.expandGroup(groupPosition);
        return ret;
    }

    /**
     * Ids are positions, which shift when groups are added or cleared, so they are not declared
     * stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
