/*
 * A dialog fragment that shows a single TimePicker for the hour and minute, seeded from the
 * initialDate argument and writing each change into a Calendar. newInstance stores the listener in
 * a static field and the settings in the arguments. onCreate builds the calendar, onCreateView
 * inflates the layout under a Holo Light theme, and onActivityCreated then wires the picker and
 * buttons to that view. OK passes the calendar's value to the listener as a new Date whose date
 * part is still that of initialDate, while Cancel or a cancelled dialog calls onCancel.
 */
package com.peltafen.widget.datepicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.R;

public class TimeDialog extends DialogFragment implements TimePageFragment.Listener {

	/**
	 * Same tag string as SlideDateTimeDialog.TAG.
	 */
	public static final String TAG = "tagSlideDateTimeDialog";
	/**
	 * Static, so all instances share it, and each newInstance call overwrites it.
	 */
	private static Listener listener;
	
	
	private Date initialDate;
	private boolean is24HourView;
	private TimePicker timePicker;
	private Calendar calendar;
	
	// Keeps the hour in line with the AM/PM selector of the picker
	private void syncAmPmHour(){
		// Reaches into the picker's inner views, taking the fourth child of its first child. It is
		// treated as the AM/PM selector only if it is a NumberPicker; otherwise no listener is
		// attached.
		View amPmContainer = ((ViewGroup) timePicker.getChildAt(0)).getChildAt(3);
		if (amPmContainer instanceof NumberPicker) {
		    ((NumberPicker)amPmContainer)
		        .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// Value 1 moves the hour into the afternoon and any other value into the
						// morning, e.g. 9 becomes 21 and 15 becomes 3. An hour already in the
						// right half stays as it is, and the result then goes to onTimeSet.
						if(picker.getValue() == 1){
							if (timePicker.getCurrentHour() < 12) {
								timePicker.setCurrentHour(timePicker.getCurrentHour()+12);
							}
						} else {
							if(timePicker.getCurrentHour() >= 12){
								timePicker.setCurrentHour(timePicker.getCurrentHour()-12);
							}
						}
						TimeDialog.this.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					}
				});
		}
	}
	
	private void initViews(View v){
		timePicker = v.findViewById(R.id.time_picker);
		// Its inner fields can't take focus.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		// setCurrentHour takes the hour of day from 0 to 23, whatever display format is in use.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Keeps the calendar in step with each change, so OK reads the current values.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});
		syncAmPmHour();
		
		ExtendedTextView okBtn = v.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// A new Date from the calendar's milliseconds, so the listener does not share
					// the calendar.
					listener.onDateSelected(new Date(calendar.getTimeInMillis()));
				}
				TimeDialog.this.dismiss();
			}
		});
        
        ExtendedTextView cancelBtn = v.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				TimeDialog.this.dismiss();
			}
		});
    }
	
	public static TimeDialog newInstance(Listener listener, Date initialDate, boolean is24HourView){
		TimeDialog.listener = listener;
		TimeDialog dialog = new TimeDialog();
		Bundle args = new Bundle();
		args.putBoolean("is24HourTime", is24HourView);
		args.putSerializable("initialDate", initialDate);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}
	
    private void readArguments() {
        Bundle args = getArguments();
        is24HourView = args.getBoolean("is24HourTime");
        initialDate = (Date)args.getSerializable("initialDate");
    }
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so getView returns the inflated view; initViews is called
		// before the superclass call.
		initViews(getView());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
        	listener.onCancel();
        } else {
        	// Unlike the buttons, which skip a null listener, a cancel with no listener throws.
        	throw new NullPointerException("Listener no onCancel");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The retained instance keeps the calendar across configuration changes. readArguments
        // must come first, and initialDate must be non-null for setTime.
        setRetainInstance(true);
        readArguments();
        calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The wrapped inflater gives the picker the Holo Light theme whatever the activity's theme
		// is; the view is not attached to the container here.
		final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.picker_time_view, container, false);
		return view;
	}



	@Override
	public void onDestroyView() {
		// Clear the dismiss message of the retained dialog before its view goes away
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
		super.onDestroyView();
	}

	@Override
	public void onTimeSet(int hoursOfDay, int minutes) {
		// Only the hour and minute change. The AM/PM handler calls this after adjusting the hour.
		calendar.set(Calendar.HOUR_OF_DAY, hoursOfDay);
		calendar.set(Calendar.MINUTE, minutes);
	}

}
