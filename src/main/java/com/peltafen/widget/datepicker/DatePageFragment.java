package com.peltafen.widget.datepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.Date;

/**
 * The date page of the picker; reports each change to its target fragment. The month is
 * zero-based, as in Calendar.
 */
public class DatePageFragment extends Fragment {

    public interface Listener {
        void onDateSet(int year, int month, int day);
    }

    public static DatePageFragment newInstance(int year, int month, int day, Date minDate, Date maxDate) {
        DatePageFragment f = new DatePageFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        DatePicker datePicker = new DatePicker(getActivity());
        Date minDate = (Date) args.getSerializable("minDate");
        Date maxDate = (Date) args.getSerializable("maxDate");
        if (minDate != null) datePicker.setMinDate(minDate.getTime());
        if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
        datePicker.init(args.getInt("year"), args.getInt("month"), args.getInt("day"),
                (view, year, month, day) -> ((Listener) getTargetFragment()).onDateSet(year, month, day));
        return datePicker;
    }
}
