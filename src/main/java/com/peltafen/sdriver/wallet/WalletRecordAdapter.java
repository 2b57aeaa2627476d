/*
 * Feeds wallet records into an expandable list, one group per local calendar day, newest first.
 * setItems sorts each new batch and appends it, and the batch is also kept whole in items.
 * dayStamps holds each group's midnight in epoch seconds, and itemsByDay holds that group's
 * records; both are keyed by group index, from 0 upward. Group views expand themselves as they are
 * drawn, and child views show the record's time, code, type, amount, note and status. clear
 * empties all three collections so the next batch starts from index 0.
 */
package com.peltafen.sdriver.wallet;

import android.graphics.Typeface;
import android.text.TextUtils;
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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.RecordStatus;
import unnamed.RecordType;
import unnamed.SessionPrefs;
import unnamed.WalletRecord;

public class WalletRecordAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private WalletActivity activity;
    private List<WalletRecord> items;
    /**
     * Keys are contiguous from 0, so valueAt(i) and get(i) refer to the same group.
     */
    private SparseArray<List<WalletRecord>> itemsByDay = new SparseArray<List<WalletRecord>>();
    private SparseArray<Long> dayStamps = new SparseArray<Long>();
    private DateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
    private DateFormat monthFormat = new SimpleDateFormat("M", Locale.getDefault());
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * The server time delta is subtracted from every record time before it is sorted, grouped or
     * shown.
     */
    private long timeOffset;

    public WalletRecordAdapter(WalletActivity a) {
        activity = a;
        inflater = a.getLayoutInflater();
        items = new ArrayList<WalletRecord>();
        timeOffset = SessionPrefs.getServerTimeDelta();
    }

    private void sortByTime(List<WalletRecord> items) {
        // Subtracting the same offset on both sides does not change the order, so this is a
        // descending sort on time. It also sorts the caller's list in place.
        Collections.sort(items, new Comparator<WalletRecord>() {
            @Override
            public int compare(WalletRecord lhs, WalletRecord rhs) {
                // descending
                long l = lhs.time * 1000L - timeOffset;
                long r = rhs.time * 1000L - timeOffset;
                if (l > r) {
                    return -1;
                } else if (l < r) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Appends to the existing groups rather than replacing them. Only this batch is sorted, so a
     * record joins an existing group only when it falls on the last group's day; any other day
     * opens a new group at the end. Example on an empty adapter with records on days A, A, B
     * (newest first): j starts at -1 and tmp at 0; the first A opens group 0, the second A joins
     * it, and B opens group 1.
     */
    public void setItems(List<WalletRecord> items) {
        sortByTime(items);
        this.items.addAll(items);
        int j = dayStamps.size() - 1;
        long tmp = (j >= 0) ? dayStamps.valueAt(j) : 0, k;
        for (WalletRecord i : items) {
            Calendar cal = Calendar.getInstance();
            // Record times are seconds, so they are turned into milliseconds and shifted, then
            // truncated to local midnight in the device time zone.
            cal.setTimeInMillis(i.time * 1000L - timeOffset);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            k = Math.abs(cal.getTimeInMillis() / 1000L);
            // tmp starts at the last group's stamp, or 0 when there are no groups, so the first
            // record opens a new group unless it falls on the last group's day.
            if (tmp != k) {
                ++j;
            }
            // A stamp is written only when a group is opened; a record that joins the current
            // group leaves the stamp alone.
            if (dayStamps.get(j) == null) {
                dayStamps.put(j, k);
                tmp = k;
            }
            if (itemsByDay.get(j) == null) {
                itemsByDay.put(j, new ArrayList<WalletRecord>());
            }
            itemsByDay.get(j).add(i);
        }
    }

    public void clear() {
        dayStamps.clear();
        itemsByDay.clear();
        items.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (itemsByDay.valueAt(groupPosition) == null) {
            return null;
        }
        return itemsByDay.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row brings its holder in its tag, so the lookups run only when a row is
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wallet_money_item, viewGroup, false);
            holder.dayTimeView = convertView.findViewById(R.id.WalletItem_day_time);
            holder.typeView = convertView.findViewById(R.id.WalletItem_type);
            holder.statusLayout = convertView.findViewById(R.id.WalletItem_status_layout);
            holder.statusView = convertView.findViewById(R.id.WalletItem_status);
            holder.codeView = convertView.findViewById(R.id.WalletItem_code);
            holder.codeLayout = convertView.findViewById(R.id.WalletItem_code_layout);
            holder.moneyView = convertView.findViewById(R.id.WalletItem_money);
            holder.secondCodeView = convertView.findViewById(R.id.WalletItem_code_2);
            holder.surplusMoneyView = convertView.findViewById(R.id.WalletItem_surplus_money);
            holder.surplusMoneyLayout = convertView.findViewById(R.id.WalletItem_surplus_money_layout);
            holder.noteView = convertView.findViewById(R.id.WalletItem_note);
            holder.noteLayout = convertView.findViewById(R.id.WalletItem_note_layout);
            convertView.setTag(holder);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taps on a record do nothing
            }
        });
        WalletRecord item = (WalletRecord) getChild(groupPosition, childPosition);
        long time = item.time * 1000L - timeOffset;
        // The day is zero-padded and the month is not, so a record at 14:07:09 on 5 March reads
        // "05 TH3 | 14:07:09".
        String dayTime = dayFormat.format(time) + " TH" + monthFormat.format(time) + " | " + timeFormat.format(time);
        holder.dayTimeView.setText(dayTime);
        holder.codeLayout.setVisibility(View.VISIBLE);
        // The record code is shown prefixed with the user's vehicle info and a hyphen.
        holder.codeView.setText(activity.user.vehicleInfo + "-" + item.code);
        RecordType rType = item.getType();
        holder.typeView.setText(item.typeName);
        holder.typeView.setBackgroundResource(rType.backgroundRes);
        String money = CommonUtils2.formatNumber(item.amount);
        // Only MINUS records get a leading "-", and only when the amount is non-zero, so a zero
        // amount never shows as "-0".
        if (item.amount != 0 && rType == RecordType.MINUS) {
            money = CommonUtils.concat("-", money);
        }

        holder.moneyView.setText(money);
        // A note that is null or whitespace only hides the whole note row.
        if (item.note == null || TextUtils.isEmpty(item.note.trim())) {
            holder.noteLayout.setVisibility(View.GONE);
        } else {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteView.setText(item.note);
        }
        holder.surplusMoneyView.setText(CommonUtils2.formatNumber(item.surplusMoney));
        // Any status other than CONFIRM shows the status text, hides the balance and uses a gray
        // background; a confirmed record shows the balance on white. Both branches set every one
        // of these views because rows are recycled.
        if (item.getStatus() != RecordStatus.CONFIRM) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setText(item.statusText);
            holder.surplusMoneyLayout.setVisibility(View.GONE);

            convertView.setBackgroundResource(R.color.gray_sub);
        } else {
            holder.statusLayout.setVisibility(View.GONE);
            holder.surplusMoneyLayout.setVisibility(View.VISIBLE);

            convertView.setBackgroundResource(R.color.white_full);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (itemsByDay == null || itemsByDay.valueAt(groupPosition) == null) {
            return 0;
        }
        return itemsByDay.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the day's midnight in epoch seconds.
        return dayStamps.valueAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (dayStamps == null) ? 0 : dayStamps.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.expanded_list_group, null);
        }
        // A missing stamp leaves the view unfilled.
        if (getGroup(groupPosition) == null) {
            return view;
        }
        View x = view.findViewById(R.id.expand_list_group_layout_header);
        x.setBackgroundResource(R.color.gray_dark_sub);
        // The stamp is stored in seconds and is converted to milliseconds for formatting.
        String s = CommonUtils2.formatDateDmy((Long) getGroup(groupPosition) * 1000L);
        TextView txt = view.findViewById(R.id.group_title);
        txt.setTextColor(ContextCompat.getColor(activity, R.color.white_full));
        txt.setTypeface(null, Typeface.BOLD);
        txt.setText(s);
        // The cast assumes the parent list is a LoadMoreExpandedListView. Expanding each group as
        // it is drawn and removing the indicator keeps every day open.
        LoadMoreExpandedListView lv = (LoadMoreExpandedListView) viewGroup;
        lv.setGroupIndicator(null);
        lv.expandGroup(groupPosition);
        return view;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the records, not by the groups.
        return (items == null || items.isEmpty());
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder is created per inflated row and kept in the row's tag.
     */
    private class ViewHolder {
        private ExtendedTextView dayTimeView;
        private View statusLayout;
        private ExtendedTextView statusView;
        private ExtendedTextView typeView;
        private View codeLayout;
        private ExtendedTextView codeView;
        private ExtendedTextView moneyView;
        private ExtendedTextView secondCodeView;
        private ExtendedTextView surplusMoneyView;
        private View surplusMoneyLayout;
        private View noteLayout;
        private ExtendedTextView noteView;
    }
}
