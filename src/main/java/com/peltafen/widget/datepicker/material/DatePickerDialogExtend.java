package com.peltafen.widget.datepicker.material;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Picks a date range: a start and an end date, handed to the listener on OK.
 */
public class DatePickerDialogExtend extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(DatePickerDialogExtend datePickerDialog, Calendar from, Calendar to);
    }

    private Context context;
    private OnDateRangeSetListener listener;
    private Calendar from;
    private Calendar to;
    /**
     * 0 focuses the start date, 1 the end date.
     */
    private int selectedPicker;

    /**
     * from and to are the initial dates; they are copied, not changed. The boolean has no use
     * here.
     */
    public static DatePickerDialogExtend newInstance(Context context, OnDateRangeSetListener listener,
                                                     Calendar from, Calendar to, boolean unused, int selectedPicker) {
        DatePickerDialogExtend dialog = new DatePickerDialogExtend();
        dialog.context = context;
        dialog.listener = listener;
        dialog.from = (Calendar) from.clone();
        dialog.to = (Calendar) to.clone();
        dialog.selectedPicker = selectedPicker;
        Bundle args = new Bundle();
        args.putSerializable("from", dialog.from);
        args.putSerializable("to", dialog.to);
        args.putInt("selectedPicker", selectedPicker);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (from == null || to == null) {
            Bundle args = getArguments();
            from = (Calendar) args.getSerializable("from");
            to = (Calendar) args.getSerializable("to");
            selectedPicker = args.getInt("selectedPicker");
        }
        final DatePicker fromPicker = new DatePicker(context);
        fromPicker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        final DatePicker toPicker = new DatePicker(context);
        toPicker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(fromPicker);
        layout.addView(toPicker);
        (selectedPicker == 1 ? toPicker : fromPicker).requestFocus();
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    from.set(fromPicker.getYear(), fromPicker.getMonth(), fromPicker.getDayOfMonth());
                    to.set(toPicker.getYear(), toPicker.getMonth(), toPicker.getDayOfMonth());
                    if (listener != null) {
                        listener.onDateRangeSet(this, from, to);
                    }
                })
                .create();
    }
}
