package com.peltafen.widget.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date only; the time of day of the initial date is kept.
 */
public class DateOnlyDialog extends DialogFragment {
    /**
     * Static like the other picker dialogs; newInstance replaces it.
     */
    private static Listener listener;
    private Date initialDate;
    private Date minDate;
    private Date maxDate;

    public static DateOnlyDialog newInstance(Listener listener, Date initialDate, Date minDate, Date maxDate) {
        DateOnlyDialog.listener = listener;
        DateOnlyDialog dialog = new DateOnlyDialog();
        dialog.initialDate = initialDate;
        dialog.minDate = minDate;
        dialog.maxDate = maxDate;
        Bundle args = new Bundle();
        args.putSerializable("initialDate", initialDate);
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            initialDate = (Date) args.getSerializable("initialDate");
            minDate = (Date) args.getSerializable("minDate");
            maxDate = (Date) args.getSerializable("maxDate");
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (listener != null) {
                listener.onDateSelected(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
