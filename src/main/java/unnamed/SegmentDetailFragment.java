/*
 * Shows distance, wait time and their money amounts for each segment of a trip's rate table, plus
 * a totals section. newInstance stores the rate table. initViews first sets quotaMode and binds
 * the totals, then builds rows through buildSegments and shows them with SegmentAdapter. Segments
 * are looked up by id: when id 2 or id 3 exists, the list holds an off row and, for id 2, a back
 * row; otherwise it holds rows from ids 0 and 1. Wait values come from quote fields or from
 * wait-time fields, depending on quotaMode.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class SegmentDetailFragment extends BaseDialogFragment {

    /**
     * ListView adapter over a fixed list of SegmentRow; every number in a row is shown through
     * CommonUtils2.formatNumber.
     */
    private class SegmentAdapter extends BaseAdapter {

        private List<SegmentRow> items;

        private LayoutInflater inflater;

        /**
         * Takes the inflater from mainActivity, so the fragment's activity must already be
         * assigned when initViews builds this adapter.
         */
        private SegmentAdapter(List<SegmentRow> items) {
            this.items = items;
            this.inflater = mainActivity.getLayoutInflater();
        }

        @Override
        public SegmentRow getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            SegmentRow item = getItem(position);
            // A fresh view gets a ViewHolder stored as its tag. Recycled views reuse that tag, so
            // findViewById runs only once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.passenger_segment_detail_item, parent, false);
                holder = new ViewHolder();
                holder.headerText = convertView.findViewById(R.id.segment_detail_header);
                holder.distanceText = convertView.findViewById(R.id.segment_detail_distace);
                holder.distanceMoneyText = convertView.findViewById(R.id.segment_detail_distace_money);

                holder.waitText = convertView.findViewById(R.id.segment_detail_waittime);
                holder.waitMoneyText = convertView.findViewById(R.id.segment_detail_waittime_money);

                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            // Header text and background are resource ids, so each SegmentRow must hold valid
            // string and color resources.
            holder.headerText.setText(item.headerRes);
            holder.headerText.setBackgroundResource(item.backgroundRes);

            holder.distanceText.setText(CommonUtils2.formatNumber(item.distanceKm));
            holder.distanceMoneyText.setText(CommonUtils2.formatNumber(item.distanceMoney));

            holder.waitText.setText(CommonUtils2.formatNumber(item.waitMinutes));
            holder.waitMoneyText.setText(CommonUtils2.formatNumber(item.waitMoney));

            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView headerText;
            private ExtendedTextView distanceText;
            private ExtendedTextView distanceMoneyText;
            private ExtendedTextView waitText;
            private ExtendedTextView waitMoneyText;

        }

    }

    /**
     * Distances are divided by this for display, so 12500 becomes 12.5.
     */
    protected static final float KM_DIVISOR = 1000f;

    /**
     * Set in initViews from the totals segment's isQuoteTime; every row builder reads it to choose
     * quote fields over wait-time fields.
     */
    protected boolean quotaMode = false;

    /**
     * Rate table from newInstance, cleared in onDestroy.
     */
    protected Trip.RateTable trip;

    private MainActivity mainActivity;

    /**
     * One list line, with values already converted for display: distance and wait time as floats,
     * and their money amounts as ints.
     */
    public static class SegmentRow {

        @StringRes
        public int headerRes;

        @ColorRes
        public int backgroundRes;

        public float distanceKm;

        public int distanceMoney;

        public float waitMinutes;

        public int waitMoney;
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        this.mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View v) {
        //set total

        Trip.SegmentRecord total = trip.findSegmentById(2);
        // Totals come from the segment with id 2 when present, else from the last segment.
        // quotaMode must be set before bindTotals and buildSegments because both read it.
        if (total == null) {
            total = trip.getLastSegment();
        }
        quotaMode = total != null && total.isQuoteTime();
        bindTotals(v, total);

        //build data
        List<SegmentRow> segmentRows = buildSegments();
        ExtendedTextView waitTimeHeader = v.findViewById(R.id.segment_header_waittime_title);
        Trip.SegmentRecord lastSegment = trip.getLastSegment();
        // The wait column header follows the last segment's quoteTime flag; with no last segment
        // it keeps its layout text.
        if (lastSegment != null) {
            waitTimeHeader.setText(lastSegment.quoteTime ? R.string.segment_header_wait_quota_time_money : R.string.segment_header_wait_time_money);
        }
        ListView listView = v.findViewById(R.id.segment_detail_listview);
        listView.setAdapter(new SegmentAdapter(segmentRows));
    }

    public static SegmentDetailFragment newInstance(Trip trip) {
        SegmentDetailFragment fragment = new SegmentDetailFragment();

        // Only the rate table is kept, so later code never reaches the Trip itself.
        fragment.trip = trip.getRateTable();

        fragment.setArguments(argsWithDefaultTheme(R.string.segment_detail_title, R.layout.passenger_segments_detail));

        return fragment;
    }

    private void bindTotals(View v, Trip.SegmentRecord total) {
        // When neither lookup found a segment, the whole totals block is hidden and nothing else
        // is bound.
        if (total == null) {
            View totalLayout = v.findViewById(R.id.segment_detail_total_layout);
            UiUtils.hideView(totalLayout);
            return;
        }

        ExtendedTextView totalDistance = v.findViewById(R.id.segment_detail_total_distace);
        totalDistance.setText(CommonUtils2.formatNumber(total.getEndDistance() / KM_DIVISOR));

        ExtendedTextView totalDistanceMoney = v.findViewById(R.id.segment_detail_total_distace_money);
        // The end price is rounded through QuotationModel.roundUpToStep with the activity's
        // quotation before formatting.
        totalDistanceMoney.setText(CommonUtils2.formatNumber(QuotationModel.roundUpToStep(mainActivity.quotation, total.getEndPrice())));


        float waitTimeMinutes = quotaMode ? total.quoteOverTime : total.getEndWaitTime();
        // A negative wait value is clamped to zero before dividing by 60, so -30 shows 0 while 150
        // shows 2.5.
        if (waitTimeMinutes < 0) {
            waitTimeMinutes = 0f;
        }
        waitTimeMinutes = waitTimeMinutes / 60;
        ExtendedTextView totalWaitTime = v.findViewById(R.id.segment_detail_total_waittime);
        totalWaitTime.setText(CommonUtils2.formatNumber(waitTimeMinutes));

        // In quota mode the wait money is the quote price rather than the accumulated wait price.
        int waitTimeMoney = quotaMode ? total.quotePrice : total.getEndWaitPrice();
        ExtendedTextView totalWaitTimeMoney = v.findViewById(R.id.segment_detail_total_waittime_money);
        totalWaitTimeMoney.setText(CommonUtils2.formatNumber(waitTimeMoney));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping these references lets the rate table and activity go once the fragment is
        // destroyed.
        trip = null;
        mainActivity = null;
    }

    protected List<SegmentRow> buildSegments() {
        // Rows are appended in the order clock, long, off, back; each builder returns null when
        // its case does not apply, and only non-null rows are kept. Their guards make the clock
        // and long rows exclusive of the off and back rows.
        List<SegmentRow> segmentRows = new ArrayList<SegmentRow>();

        //build clock segment
        SegmentRow row = buildClockHeader();
        if (row != null) {
            segmentRows.add(row);
        }

        //build long segment
        row = buildLongHeader();
        if (row != null) {
            segmentRows.add(row);
        }

        //build off segment
        row = buildOffHeader();
        if (row != null) {
            segmentRows.add(row);
        }

        //build back segment
        row = buildBackHeader();
        if (row != null) {
            segmentRows.add(row);
        }
        return segmentRows;
    }

    /**
     * Built only when a segment with id 2 exists. Its values are deltas between that segment's
     * start and end, so a start distance of 3000 and an end of 8000 give 5.0.
     */
    protected SegmentRow buildBackHeader() {
        //build back segment
        Trip.SegmentRecord second = trip.findSegmentById(2);
        if (second != null) {
            SegmentRow row = new SegmentRow();
            row.headerRes = R.string.segment_back_header;
            row.backgroundRes = R.color.segment_detail_back_header_bkg;
            row.distanceKm = (second.getEndDistance() - second.startDistance) / KM_DIVISOR;
            row.distanceMoney = second.getEndPrice() - second.startPrice;

            // In quota mode the wait comes from quoteOverTime, with a negative value shown as 0,
            // and from quotePrice instead of the wait-time delta.
            if(quotaMode) {
                int sec = second.quoteOverTime;
                row.waitMinutes = sec < 0? 0 : (sec/60f);
                row.waitMoney = second.quotePrice;
            }else {
                row.waitMinutes = (second.getEndWaitTime() - second.startWaitTime) / 60f;
                row.waitMoney = second.getEndWaitPrice() - second.startWaitPrice;
            }
            return row;
        }
        return null;
    }

    /**
     * Returns null whenever id 3 or id 2 exists, so it applies only to trips without them; the row
     * is taken from the segment with id 1.
     */
    protected SegmentRow buildLongHeader() {
        //build long segment
        Trip.SegmentRecord lastSegment = trip.findSegmentById(3);
        if (lastSegment != null || trip.findSegmentById(2) != null) {
            return null;
        }
        lastSegment = trip.findSegmentById(1);
        if (lastSegment != null) {
            SegmentRow row = new SegmentRow();
            row.headerRes = R.string.segment_long_header;
            row.backgroundRes = R.color.segment_detail_long_header_bkg;

            Trip.SegmentRecord second = trip.findSegmentById(2);
            Trip.SegmentRecord clock = trip.findSegmentById(0);
            if (second == null) {
                // Distance and money are that segment's own span, end minus start.
                row.distanceKm = (lastSegment.getEndDistance() - lastSegment.startDistance) / KM_DIVISOR;
                row.distanceMoney = lastSegment.getEndPrice() - lastSegment.startPrice;
            } else {
                //in this case, calculate subsidy fare
                int longDistance = second.startDistance - clock.getEndDistance();

                float distance = longDistance >= 0 ? longDistance : 0;
                row.distanceKm = distance / KM_DIVISOR;
                row.distanceMoney = mainActivity.quotation.subsidyFare(distance);
            }
            //wait time
            if(quotaMode) {
                int sec = lastSegment.quoteOverTime;
                row.waitMinutes = sec < 0? 0 : (sec/60f);
                row.waitMoney = lastSegment.quotePrice;
            }else {
                row.waitMinutes = (lastSegment.getEndWaitTime() - lastSegment.startWaitTime) / 60f;
                row.waitMoney = lastSegment.getEndWaitPrice() - lastSegment.startWaitPrice;
            }
            return row;
        }
        return null;
    }

    /**
     * Applies only when id 3 or id 2 exists. With id 2 it shows that segment's off-seat distance
     * and money and zero wait; otherwise it shows the id 3 segment's cumulative end values.
     */
    protected SegmentRow buildOffHeader() {
        Trip.SegmentRecord lastSegment;
        Trip.SegmentRecord offSeat = null;
        lastSegment = trip.findSegmentById(3);
        if (lastSegment == null && trip.findSegmentById(2) == null) {
            return null;
        }


        boolean hasOffSeat = trip.findSegmentById(2) != null;
        if (hasOffSeat) {
            offSeat = trip.findSegmentById(2);
        }
        SegmentRow row = new SegmentRow();
        row.headerRes = R.string.segment_off_header;
        row.backgroundRes = R.color.segment_detail_short_header_bkg;
        if (hasOffSeat) {
            row.distanceKm = offSeat.getOffSeatDistance() / KM_DIVISOR;
            row.distanceMoney = offSeat.getOffSeatMoney();
            row.waitMinutes = 0;
            row.waitMoney = 0;
        } else {
            row.distanceKm = lastSegment.getEndDistance() / KM_DIVISOR;
            row.distanceMoney = lastSegment.getEndPrice();
            if(quotaMode) {
                int sec = lastSegment.quoteOverTime;
                row.waitMinutes = sec < 0? 0 : (sec/60f);
                row.waitMoney = lastSegment.quotePrice;
            }else {
                // These are cumulative values from zero, not deltas, since no start value is
                // subtracted here.
                row.waitMinutes = lastSegment.getEndWaitTime() / 60f;
                row.waitMoney = lastSegment.getEndWaitPrice();
            }
        }
        return row;
    }

    /**
     * Same guard as buildLongHeader. The row uses the id 0 segment's cumulative end values and a
     * header string chosen by whether the app flavor is TAXI.
     */
    protected SegmentRow buildClockHeader() {
        Trip.SegmentRecord lastSegment;//build clock segment
        lastSegment = trip.findSegmentById(3);
        if (lastSegment != null || trip.findSegmentById(2) != null) {
            return null;
        }
        lastSegment = trip.findSegmentById(0);
        if (lastSegment != null) {
            SegmentRow row = new SegmentRow();
            row.headerRes = mainActivity.getAppFlavor() == AppFlavor.TAXI ? R.string.segment_clock_header : R.string.segment_clock_header_car;
            row.backgroundRes = R.color.segment_detail_short_header_bkg;
            row.distanceKm = lastSegment.getEndDistance() / KM_DIVISOR;
            row.distanceMoney = lastSegment.getEndPrice();
            if(quotaMode) {
                int sec = lastSegment.quoteOverTime;
                row.waitMinutes = sec < 0? 0 : (sec/60f);
                row.waitMoney = lastSegment.quotePrice;
            }else {
                row.waitMinutes = lastSegment.getEndWaitTime() / 60f;
                row.waitMoney = lastSegment.getEndWaitPrice();
            }
            return row;
        }
        return null;
    }

}
