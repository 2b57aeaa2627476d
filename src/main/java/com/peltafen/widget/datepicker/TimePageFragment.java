package com.peltafen.widget.datepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

/**
 * The time page of the picker; reports each change to its target fragment.
 */
public class TimePageFragment extends Fragment {

    public interface Listener {
        void onTimeSet(int hourOfDay, int minute);
    }

    public static TimePageFragment newInstance(int hourOfDay, int minute, boolean is24HourTime) {
        TimePageFragment f = new TimePageFragment();
        Bundle args = new Bundle();
        args.putInt("hour", hourOfDay);
        args.putInt("minute", minute);
        args.putBoolean("is24HourTime", is24HourTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(args.getBoolean("is24HourTime"));
        timePicker.setCurrentHour(args.getInt("hour"));
        timePicker.setCurrentMinute(args.getInt("minute"));
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) ->
                ((Listener) getTargetFragment()).onTimeSet(hourOfDay, minute));
        return timePicker;
    }
}
