/*
 * Draws driver stats (rate mark, rank title, completion percentage and online time) into one row
 * of the trip-wait screen, backed by a stats object that is loaded from preferences when the row
 * is built and written back on detach and on stop. initViews finds the labels, wires tap targets
 * and shows or hides the online-time and complete-percent sections per the trip settings, then
 * calls the base initViews. refresh redraws all four values from the held stats, while updateFrom
 * applies only incoming fields that differ from them. The setters record a value in the stats
 * before drawing it, except where a hidden section makes them return first without storing
 * anything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.WebViewDialog;

/**
 * this class does not know where to display, just responsible to draw on its row.
 */
public class TripWaitRow extends TripWaitRowBase {
    private ExtendedTextView rateMark;
    private ExtendedTextView onlineTime;
    private ExtendedTextView rankTitle;
    private ExtendedTextView completePercent;

    public TripWaitRow(TripWaitFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_new_layout_v3;
    }

    @SuppressLint("DefaultLocale")
    private String generateCompleteRate(int complete, int total) {
        // Zero or negative counts give "0%", which also keeps total from being a zero divisor;
        // otherwise integer division truncates, e.g. 7 of 9 gives 700 / 9 = 77%.
        if(complete <= 0 || total <= 0) return "0%";
        return String.format("%d%%", complete * 100 / total);
    }

    private void setOnLineTime(int onLineTimeMin) {
        // With online time hidden, nothing is stored or drawn, so the held stats keep their
        // previous online time.
        if(! waitScreen.tripSettings.showOnlineTime)return;
        rideState.onlineTime = onLineTimeMin;
        onlineTime.setText(CommonUtils2.formatHoursMinutes(onLineTimeMin));
    }

    @SuppressLint("DefaultLocale")
    private void setRank(int rank) {
        rideState.rank = rank;
        rankTitle.setText(RankTable.titles.get(rank, 0));
    }

    private void setCompletePercent(int complete, int cancel) {
        if(! waitScreen.tripSettings.showCompletePercent)return;
        rideState.completeTrips = complete;
        rideState.cancelTrips = cancel;
        // The total is completed plus cancelled trips, e.g. 8 completed and 2 cancelled gives 800
        // / 10 = 80%.
        completePercent.setText(generateCompleteRate(complete, cancel + complete));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setRate(float rate) {
        rideState.rateMark = rate;
        // The cast drops the fraction, so a rate of 4.9 shows as 4.
        rateMark.setText(String.format("%d", (int)rate));
    }

    @Override
    public void setLabelText(ExtendedTextView label, String string) {
        label.setText(string);
    }

    @Override
    public void refresh(View view) {
        // Redraws from the held stats, not from new data; the complete-percent and online-time
        // setters return early when their section is hidden.
        setRate(rideState.rateMark);
        setRank(rideState.rank);
        setCompletePercent(rideState.completeTrips, rideState.cancelTrips);
        setOnLineTime(rideState.onlineTime);
    }

    @Override
    public void onViewReady(View view) {

    }

    @Override
    public void updateFrom(UpdateStateAck ack) {
        // Each field is compared with the held stats so unchanged values skip a redraw; the rate
        // uses exact float equality.
        if(ack.rateMark != rideState.rateMark) setRate(ack.rateMark);
        if(ack.rank != rideState.rank) setRank(ack.rank);
        if(ack.completeTrips != rideState.completeTrips || ack.cancelTrips != rideState.cancelTrips) setCompletePercent(ack.completeTrips, ack.cancelTrips);
        if(waitScreen.tripSettings.showOnlineTime && ack.onlineTime != rideState.onlineTime) setOnLineTime(ack.onlineTime);
    }

    @Override
    public void bindVehiclePlate(View view) {
        final View vehiclePlate = view.findViewById(R.id.vehicle_plate);
        // The plate view may be absent from the layout, in which case nothing is bound.
        if(vehiclePlate == null)return;
        ((ExtendedTextView)vehiclePlate).setText(waitScreen.activity.getSession().plate);
    }

    @Override
    public void detach(BaseFragment t) {
        super.detach(t);
        // Saves the stats on detach as well as in onStop.
        AppPreferences.setReportingMark(rideState);
    }

    @Override
    public void initViews(View view) {
        rateMark = view.findViewById(R.id.trip_wait_total_rate_mark);
        final View rateLayout = view.findViewById(R.id.trip_wait_total_rate_mark_layout);
        rateLayout.setOnClickListener(v -> ActivityNavigator.openRateMark(waitScreen.activity));

//        online time
        onlineTime = view.findViewById(R.id.trip_wait_online_time);
        // The section and its divider share one visibility; the label is looked up either way.
        if(waitScreen.tripSettings.showOnlineTime) {
            view.findViewById(R.id.trip_wait_online_time_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.trip_wait_online_time_layout_divider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.trip_wait_online_time_layout).setVisibility(View.GONE);
            view.findViewById(R.id.trip_wait_online_time_layout_divider).setVisibility(View.GONE);
        }

// rank
        rankTitle = view.findViewById(R.id.trip_wait_rank_label);
        // Tapping the rank opens a web dialog whose URL is the DebugUtils base URL followed by the
        // rank link string.
        view.findViewById(R.id.trip_wait_rank_layout).setOnClickListener(v ->
                waitScreen.activity.showFragmentDialog(WebViewDialog.newInstance(R.string.rank_link_title,
                        DebugUtils.getBaseUrl() + waitScreen.activity.getString(R.string.rank_link))));

//        complete percent
        completePercent = view.findViewById(R.id.trip_wait_complete_percent);
        view.findViewById(R.id.trip_wait_complete_percent_layout).setOnClickListener(v -> waitScreen.activity.getNavigator().openHistory());
        if(waitScreen.tripSettings.showCompletePercent) {
            view.findViewById(R.id.trip_wait_complete_percent_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.trip_wait_complete_percent_layout_divider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.trip_wait_complete_percent_layout).setVisibility(View.GONE);
            view.findViewById(R.id.trip_wait_complete_percent_layout_divider).setVisibility(View.GONE);
        }
        // The base initViews runs only after this row's labels and listeners are set up.
        super.initViews(view);
    }

    /**
     * Loaded from preferences as each row is constructed; this is what refresh draws and
     * updateFrom compares against.
     */
    private User.DriverStats rideState = AppPreferences.getReportingMark();

    @Override
    public void onStop() {
        super.onStop();
        AppPreferences.setReportingMark(rideState);
    }
}
