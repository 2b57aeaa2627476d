/*
 * A dialog fragment that lets the user pick a date and a time on two swipeable pages, time at
 * position 0 and date at 1, over one Calendar seeded from the initialDate argument. newInstance
 * stores the listener in a static field and puts the other settings in the arguments bundle.
 * onCreate reads them back and builds the calendar, and onCreateView wires the pager, tabs and
 * buttons. The pages report changes through onTimeSet and onDateSet, which write into the
 * calendar. OK hands the combined value to the listener as a new Date, while Cancel or a cancelled
 * dialog calls onCancel.
 */
package com.peltafen.widget.datepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.R;

/**
 * Picker dialog with a ViewPager holding a time page and a date page.
 */
public class SlideDateTimeDialog extends DialogFragment implements TimePageFragment.Listener, DatePageFragment.Listener {

	public static final String TAG = "tagSlideDateTimeDialog";
	public static final int TAB_TIME = 0;
	public static final int TAB_DATE = 1;
	/**
	 * Static, so every instance shares one listener and the latest newInstance call sets it; it is
	 * not kept in the arguments bundle.
	 */
	private static Listener listener;
	
	
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private boolean is24HourTime;
	/**
	 * Holds the selection. It is created in onCreate and changed by both pages, so at OK it
	 * carries the date and the time together.
	 */
	private Calendar calendar;
    private SlidingTabLayout tabLayout;
	
	
	private class SlidePagerAdapter extends FragmentPagerAdapter {

		public SlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			switch(position){
			case TAB_TIME:
				// The page is seeded from the calendar's fields at the moment the adapter creates
				// it, e.g. 14:30 gives hour 14 and minute 30.
				Fragment timePageFragment = TimePageFragment.newInstance(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourTime);
				// The target lets the page reach this dialog through getTargetFragment; the dialog
				// implements both page listener interfaces.
				timePageFragment.setTargetFragment(SlideDateTimeDialog.this, 100);
				return timePageFragment;
			case TAB_DATE:
				// Calendar.MONTH is zero-based, so a calendar in March passes 2. minDate and
				// maxDate pass through as they are and may be null.
				Fragment datePageFragment = DatePageFragment.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), minDate, maxDate);
				datePageFragment.setTargetFragment(SlideDateTimeDialog.this, 200);
				return datePageFragment;
				
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			// Must match the two cases in getItem, since any other position returns null.
			return 2;
		}
	}
	
	@SuppressWarnings("ResourceType")
	private void initViews(View v){
    	ViewPager viewPager = (CustomViewPager) v.findViewById(R.id.viewPager);
        tabLayout = v.findViewById(R.id.slidingTabLayout);
        // The child fragment manager is used because the pages are nested inside this dialog
        // fragment.
        viewPager.setAdapter(new SlidePagerAdapter(getChildFragmentManager()));
        tabLayout.setCustomTabView(R.layout.picker_tab_view, R.id.tabText);
        
        tabLayout.setViewPager(viewPager);
        
        ExtendedTextView okBtn = v.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener gets a new Date built from the calendar's milliseconds, not the
					// calendar itself, and it runs before the dialog is dismissed.
					listener.onDateSelected(new Date(calendar.getTimeInMillis()));
				}
				SlideDateTimeDialog.this.dismiss();
			}
		});
        
        ExtendedTextView cancelBtn = v.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				SlideDateTimeDialog.this.dismiss();
			}
		});
        
        // Titles are set by index, where 0 and 1 match TAB_TIME and TAB_DATE.
        tabLayout.setTabText(0, getString(R.string.book_time_title));
        tabLayout.setTabText(1, getString(R.string.book_date_title));
    }
	
	public static SlideDateTimeDialog newInstance(Listener listener, Date initialDate, Date minDate, Date maxDate, boolean is24HourTime,int indicatorColor){
		SlideDateTimeDialog.listener = listener;
		SlideDateTimeDialog dialog = new SlideDateTimeDialog();
		Bundle args = new Bundle();
		args.putBoolean("is24HourTime", is24HourTime);
		args.putSerializable("initialDate", initialDate);
		args.putSerializable("minDate", minDate);
		args.putSerializable("maxDate", maxDate);
		args.putInt("indicatorColor", indicatorColor);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}
	
    private void readArguments() {
        Bundle args = getArguments();
        is24HourTime = args.getBoolean("is24HourTime");
        initialDate = (Date)args.getSerializable("initialDate");
        minDate = (Date)args.getSerializable("minDate");
        maxDate = (Date)args.getSerializable("maxDate");
    }
	
	@Override
	public void onDateSet(int year, int month, int day) {
		// Only year, month and day are set, so the hour and minute from onTimeSet are kept.
		calendar.set(year, month, day);
		tabLayout.setTabText(TAB_DATE, getString(R.string.book_date_title));
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog itself is cancelled, not when a button is pressed. Unlike the
        // buttons, which skip a null listener, it throws when no listener is set.
        if(listener != null) {
        	listener.onCancel();
        } else throw new NullPointerException("Listener no onCancel()");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The retained instance keeps the calendar across configuration changes. readArguments
        // must run first because it supplies initialDate, which must be non-null for setTime.
        setRetainInstance(true);
        readArguments();
        calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picker_slide_view, container);
		initViews(v);
		return v;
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
		// Only the hour and minute change, so the date part is kept.
		calendar.set(Calendar.HOUR_OF_DAY, hoursOfDay);
		calendar.set(Calendar.MINUTE, minutes);
		tabLayout.setTabText(TAB_TIME, getString(R.string.book_time_title));
	}
}
