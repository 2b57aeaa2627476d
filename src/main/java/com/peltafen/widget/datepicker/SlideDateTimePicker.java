package com.peltafen.widget.datepicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

/**
 * Handles showing the proper picker dialog depending on which mode
 * was selected in the builder.
 */
public class SlideDateTimePicker {

	/**
	 * Any mode other than MODE_DATE or MODE_TIME shows the combined dialog.
	 */
	public static final int MODE_TIME = 0;
	public static final int MODE_DATE = 1;
	public static final int MODE_BOTH = 2;

	
	public SlideDateTimePicker(FragmentManager fM){
		// Every dialog is shown under SlideDateTimeDialog.TAG, so this finds a previous one of any
		// kind; commit runs only when one was found.
		FragmentTransaction tFragmentTransaction = fM.beginTransaction();
        // Remove any existing instances of the dialog
        Fragment prev = fM.findFragmentByTag(SlideDateTimeDialog.TAG);
        if (prev != null) {
    	    tFragmentTransaction.remove(prev);
                tFragmentTransaction.commit();
        }
        this.fragmentManager = fM;
	}
	
	private Listener listener;
	private int mode;
	private Date initialDate;
	private boolean is24HourView;
	private FragmentManager fragmentManager;
	private Date minDate;
	private Date maxDate;
	private int indicatorColor;
	
	/**
	 * Builder for configuring and creating a SlideDateTimePicker.
	 */
	public static class Builder {
		private Listener listener;
		private int mode;
		private Date initialDate;
		/**
		 * Without setIs24HourView the picker uses 12-hour time.
		 */
		private boolean is24HourView = false;
		private FragmentManager fragmentManager;
		private Date minDate;
		private Date maxDate;
		private int indicatorColor;
		
		/**
		 * Requires fragmentManager
		 * @param fM FragmentManager
		 */
		public Builder(FragmentManager fM){
			this.fragmentManager = fM;
		}
		
		/**
		 * Sets the listener that receives the result.
		 */
		public Builder setListener(Listener listener){
			this.listener = listener;
			return this;
		}

		/**
		 * Default is false
		 */
		public Builder setIs24HourView(boolean is24HourTime){
			this.is24HourView = is24HourTime;
			return this;
		}

		/**
		 * Default is current Date
		 */
		public Builder setInitialDate(Date date){
			this.initialDate = date;
			return this;
		}
		
		/**
		 * Build the picker and get back a reference to it
		 */
		public SlideDateTimePicker build(){
			// The constructor removes an existing dialog now, when build runs, not when show
			// runs.
			SlideDateTimePicker picker = new SlideDateTimePicker(fragmentManager);
			picker.setListener(listener);
			picker.setInitialDate(initialDate);
			picker.setMinDate(minDate);
			picker.setMaxDate(maxDate);
			picker.setIs24HourView(is24HourView);
			picker.setIndicatorColor(indicatorColor);
			picker.setMode(mode);
			return picker;
		}
		
		/**
		 * Without setMode the value stays 0, which is MODE_TIME, so a time-only dialog is shown.
		 */
		public Builder setMode(int mode){
			this.mode = mode;
			return this;
		}

		/**
		 * Set up the minimum selectable date
		 */
		public Builder setMinDate(Date minDate){
			this.minDate = minDate;
			return this;
		}
		
		/**
		 * Set up the maximum selectable date
		 */
		public Builder setMaxDate(Date maxDate){
			this.maxDate = maxDate;
			return this;
		}
		
		public Builder setIndicatorColor(int indicatorColor){
			this.indicatorColor = indicatorColor;
			return this;
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public void setIs24HourView(boolean is24HourView) {
		this.is24HourView = is24HourView;
	}

	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}
	
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}
	
	/**
	 * Call last. Shows the appropriate picker to the user.
	 */
	public void show(){
		// A listener is required; show throws before anything is shown.
		if(null == listener){
			throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
		} 
		// A missing initial date becomes the current moment, which keeps the dialogs'
		// Calendar.setTime from getting null.
		if(null == initialDate){
			setInitialDate(new Date());
		}
		if(MODE_DATE == mode){
			// The date-only dialog gets no 24-hour flag, and the time dialog below gets no min or
			// max date.
			DateOnlyDialog.newInstance(listener, initialDate, minDate, maxDate).show(fragmentManager, SlideDateTimeDialog.TAG);
		} else if (MODE_TIME == mode){
			TimeDialog.newInstance(listener, initialDate, is24HourView).show(fragmentManager, SlideDateTimeDialog.TAG);
		} else {
			SlideDateTimeDialog.newInstance(listener, initialDate, minDate, maxDate, is24HourView, indicatorColor).show(fragmentManager, SlideDateTimeDialog.TAG);
		}
	}
}
