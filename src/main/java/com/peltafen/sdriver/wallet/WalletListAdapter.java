/*
 * Feeds an expandable list with wallet records grouped by calendar day, newest first. Each page of
 * records goes through groupByDay, which sorts it and appends to two SparseArrays keyed by the
 * same group index: dayStarts holds each group's day start in seconds, and itemsByDay holds its
 * records. Group views show the date and expand themselves. Child views show one record with its
 * time shifted by the server time delta, and a tap opens QrPaymentFragment when the record's QR
 * data is an image. groupByDay only adds, so clear has to run before a fresh first page.
 */
package com.peltafen.sdriver.wallet;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.RecordStatus;
import unnamed.RecordType;
import unnamed.SessionPrefs;
import unnamed.WalletRecord;

public class WalletListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Keys are added as 0, 1, 2 and so on with no gaps, so valueAt(i) and get(i) return the same
     * group; the accessors below depend on this.
     */
    private SparseArray<Long> dayStarts = new SparseArray<>();
    private SparseArray<List<WalletRecord>> itemsByDay = new SparseArray<>();
    /**
     * A flat copy of every record added. Here it only answers isEmpty.
     */
    private List<WalletRecord> items;
    private DateFormat dayFormat;
    private DateFormat monthFormat;
    private DateFormat timeFormat;
    private WalletActivity activity;
    /**
     * Read once when the adapter is built. Record times are in seconds; each one is multiplied by
     * 1000 and this offset is subtracted to get local milliseconds.
     */
    private long serverTimeOffset;

    public WalletListAdapter(WalletActivity activity) {
        dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        monthFormat = new SimpleDateFormat("M", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        items = new ArrayList<>();
        serverTimeOffset = SessionPrefs.getServerTimeDelta();
    }

    /**
     * Sorts in place, newest first. Both times are shifted by the same offset, so the order
     * matches the raw times, and the stable sort keeps ties in the order received.
     */
    private void sortItems(List<WalletRecord> list) {
        Collections.sort(list, (o1, o2) -> {
            long t1 = o1.time * 1000L - serverTimeOffset;
            long t2 = o2.time * 1000L - serverTimeOffset;
            if (t1 > t2) {
                return -1;
            } else if (t1 < t2) {
                return 1;
            }
            return 0;
        });
    }

    // Sorts newest first and puts the records into one group per calendar day.
    public void groupByDay(List<WalletRecord> _items) {
        sortItems(_items);
        items.addAll(_items);

        // Starts at the last group and its day, or at -1 and 0 when there are none, so a later
        // page continues the groups and the first record opens group 0 of an empty list.
        int day = dayStarts.size() - 1;
        long lastDayStart = day >= 0 ? dayStarts.valueAt(day) : 0;
        
        // Because the list was sorted first, records from the same day are next to each other, so
        // a day change always opens the next group index.
        for (WalletRecord item : _items) {
            // Finds local midnight of the record's shifted time; for example, a record at 14:30:15
            // maps to 00:00:00 of that same day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.time * 1000L - serverTimeOffset);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            
            long thisDayStart = calendar.getTimeInMillis() / 1000;
            if (thisDayStart < 0) thisDayStart = -thisDayStart;

            // If the first record of a new page falls on the last group's day, it joins that group
            // instead of opening a duplicate.
            if (lastDayStart != thisDayStart) {
                ++day;
            }

            // Only the first record of a group records the day start, which keeps lastDayStart in
            // step for the records that follow.
            if (dayStarts.get(day) == null) {
                dayStarts.put(day, thisDayStart);
                lastDayStart = thisDayStart;
            }

            if (itemsByDay.get(day) == null) {
                itemsByDay.put(day, new ArrayList<WalletRecord>());
            }

            itemsByDay.get(day).add(item);
        }
    }

    /**
     * All three collections are cleared together so group indexes stay aligned with their record
     * lists.
     */
    public void clear() {
        dayStarts.clear();
        itemsByDay.clear();
        items.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up by index; the group position must be below the group count.
        if (itemsByDay.valueAt(groupPosition) == null) return null;
        return itemsByDay.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and change as data changes, which matches hasStableIds returning
        // false.
        return (long) childPosition;
    }

    /**
     * Caches the row's subviews on the row's tag so recycled rows skip the findViewById calls.
     */
    private class ItemViewHolder {
        private ExtendedTextView dayTimeView;
        private ExtendedTextView typeView;
        private View statusLayout;
        private ExtendedTextView statusView;
        private View codeLayout;
        private ExtendedTextView codeView;
        private ExtendedTextView moneyView;
        private ExtendedTextView code2View;
        private ExtendedTextView surplusMoneyView;
        private View surplusMoneyLayout;
        private ExtendedTextView noteView;
        private View noteLayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wallet_money_item, parent, false);
            holder = new ItemViewHolder();
            holder.dayTimeView = convertView.findViewById(R.id.WalletItem_day_time);
            holder.typeView = convertView.findViewById(R.id.WalletItem_type);
            holder.statusLayout = convertView.findViewById(R.id.WalletItem_status_layout);
            holder.statusView = convertView.findViewById(R.id.WalletItem_status);
            holder.codeView = convertView.findViewById(R.id.WalletItem_code);
            holder.codeLayout = convertView.findViewById(R.id.WalletItem_code_layout);
            holder.moneyView = convertView.findViewById(R.id.WalletItem_money);
            holder.code2View = convertView.findViewById(R.id.WalletItem_code_2);
            holder.surplusMoneyView = convertView.findViewById(R.id.WalletItem_surplus_money);
            holder.surplusMoneyLayout = convertView.findViewById(R.id.WalletItem_surplus_money_layout);
            holder.noteView = convertView.findViewById(R.id.WalletItem_note);
            holder.noteLayout = convertView.findViewById(R.id.WalletItem_note_layout);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final WalletRecord item = (WalletRecord) getChild(groupPosition, childPosition);

        // Uses the same shift as groupByDay, so the time shown falls on the day of its group
        // header.
        long time = (item.time * 1000L - serverTimeOffset);
        // Produces text such as "07 TH3 | 09:05:00": day, "TH" plus month number, then the time.
        String dateInfo = dayFormat.format(time)
                + " TH" + monthFormat.format(time)
                + " | " + timeFormat.format(time);
        holder.dayTimeView.setText(dateInfo);

        holder.codeLayout.setVisibility(View.VISIBLE);

        // Uses the vehicle info from the activity's user as a prefix to the record code.
        String code = activity.user.vehicleInfo + "-" + item.code;

        holder.codeView.setText(code);

        RecordType type = item.getType();
        
        holder.typeView.setText(item.typeName);
        holder.typeView.setBackgroundResource(type.backgroundRes);
        
        String money = CommonUtils2.formatNumber(item.amount);

        // Only MINUS records with a non-zero amount get a leading minus, so a zero amount never
        // shows as "-0".
        if (item.amount != 0 && type == RecordType.MINUS) {
            money = "-" + money;
        }

        holder.moneyView.setText(money);

        // A null note or one that is only whitespace hides the note row.
        if (item.note == null || TextUtils.isEmpty(item.note.trim())) {
            holder.noteLayout.setVisibility(View.GONE);
        } else {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteView.setText(item.note);
        }

        holder.surplusMoneyView.setText(CommonUtils2.formatNumber(item.surplusMoney));

        RecordStatus status = item.getStatus();

        // Both branches set the status row, the balance row and the background, because a recycled
        // row may still show another record's state.
        if (status != RecordStatus.CONFIRM) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setText(item.statusText);
            holder.surplusMoneyLayout.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.color.gray_sub);
        } else {
            holder.statusLayout.setVisibility(View.GONE);
            holder.surplusMoneyLayout.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.white_full);
        }

        // The listener is replaced on every bind; the tap does nothing unless the record's QR data
        // is an image file.
        convertView.setOnClickListener(v -> {
            if (CommonUtils2.isImageFile(item.qrData)) {
                activity.showFragment(QrPaymentFragment.newInstance(item.amount, new Pair<>(item.qrData, item.qrExtra)));
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when no record list exists for the group.
        if (itemsByDay == null || itemsByDay.valueAt(groupPosition) == null) return 0;
        return itemsByDay.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dayStarts.valueAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dayStarts == null ? 0 : dayStarts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new header row is inflated only when there is no view to reuse.
            convertView = inflater.inflate(R.layout.expanded_list_group, null);
        }

        if (getGroup(groupPosition) == null) {
            return convertView;
        }

        convertView.findViewById(R.id.expand_list_group_layout_header)
            .setBackgroundResource(R.color.gray_dark_sub);

        // The group value is the day start in seconds, so it is multiplied by 1000 before
        // formatting.
        String strDate = CommonUtils2.formatDateDmy((Long) getGroup(groupPosition) * 1000L);

        TextView txtGroup = convertView.findViewById(R.id.group_title);

        txtGroup.setTextColor(ContextCompat.getColor(activity, R.color.white_full));
        txtGroup.setTypeface(null, Typeface.BOLD);
        txtGroup.setText(strDate);

        // Assumes the adapter is attached to a LoadMoreExpandedListView; any other parent would
        // make this cast throw.
        LoadMoreExpandedListView listView
                = (LoadMoreExpandedListView) parent;

        listView.setGroupIndicator(null);
        // Each group expands when its header is drawn, so every day shown appears open and has no
        // indicator.
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when no records have been added since construction or the last clear.
        return items == null || items.isEmpty();
    }
}
