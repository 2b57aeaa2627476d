/*
 * Shared base for the history date-range dialogs. It holds the chosen fromDate and toDate and
 * checks them with validateRange; if they pass, submitRange gives them to the listener and closes
 * the dialog. historyActivity is set in onViewReady, so the toasts shown by validateRange need the
 * view to be ready first.
 */
package com.peltafen.sdriver.history;

import android.view.View;

import androidx.annotation.CallSuper;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.HistoryFilterDialog;
import unnamed.ToastUtil;

public abstract class HistoryDateRangeDialogBase extends BaseDialogFragment {
    public static final int RANGE_TODAY = 0;
    public static final int RANGE_WEEK = 7;
    public static final int RANGE_MONTH = 30;

    public HistoryActivity historyActivity;
    public Calendar fromDate;
    public Calendar toDate;
    public HistoryFilterDialog.OnFilterChangeListener listener;

    @Override
    @CallSuper
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        historyActivity = (HistoryActivity) getActivity();
    }

    protected void searchLastDays(int daysOffset) {
        Calendar start = Calendar.getInstance();
        // The start keeps the current time of day, so RANGE_TODAY gives a start equal to now. A
        // day of year that goes negative, such as day 3 minus 7, rolls into the previous year
        // because Calendar is lenient by default.
        start.set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR) - daysOffset);
        submitRange(start, Calendar.getInstance());
    }

    protected void submitRange(Calendar start, Calendar end) {
        fromDate = start;
        toDate = end;
        if (!validateRange()) {
            return;
        }
        // Quick ranges send an empty type list, so no trip-type filter goes with them. When
        // validation fails, the method returns early and the dialog stays open.
        listener.onFilterChanged(start, end, new ArrayList<>());
        dismiss();
    }

    public void setListener(HistoryFilterDialog.OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Fails when a date is missing, when toDate is before fromDate, or when the span is over 31
     * days (2,678,400 s). Equal instants pass. The division truncates, so a span up to 999 ms over
     * 31 days still passes.
     */
    protected boolean validateRange() {
        if (fromDate == null || toDate == null) {
            ToastUtil.showToastNoBackground(historyActivity, R.string.history_time_trip_alert);
            return false;
        } else if (toDate.before(fromDate)) {
            ToastUtil.showToastNoBackground(historyActivity, R.string.history_time_trip_alert);
            return false;
        } else if ((toDate.getTimeInMillis() - fromDate.getTimeInMillis()) / 1000 > 60 * 60 * 24 * 31) {
            ToastUtil.showToastNoBackground(historyActivity, R.string.history_time_trip_alert_more);
            return false;
        }
        return true;
    }
}
