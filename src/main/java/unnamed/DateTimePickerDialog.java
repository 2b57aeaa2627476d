/*
 * Dialog that lets the user pick a date and a time and returns the choice to a listener as a
 * Calendar. initDialog looks up the two pickers and registers this object as click handler for the
 * select and cancel buttons. onClick either just dismisses, or builds the Calendar from the picker
 * values, calls the listener and then dismisses. The listener is fixed in the constructor and is
 * called only when select is pressed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.widget.datepicker.CustomDatePicker;
import com.peltafen.widget.datepicker.CustomTimePicker;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateTimePickerDialog extends BaseDialog implements View.OnClickListener {
	private CustomDatePicker datePicker;
	private CustomTimePicker timePicker;
	private OnDateTimeSelectedListener callback;

	public DateTimePickerDialog(BaseActivity activity, OnDateTimeSelectedListener callback) {
		super(activity, R.layout.date_time_picker_dialog);
		this.callback = callback;
	}

	private boolean isFutureTime(Calendar cal) {
		if (cal.getTimeInMillis() < System.currentTimeMillis()) {
			ToastUtil.showToastNoBackground(activity, R.string.history_time_trip_alert);
			return false;
		}
		return true;
	}

	@Override
	public void initDialog(Dialog dialog) {
		datePicker = dialog.findViewById(R.id.dialog_date_picker);
		timePicker = dialog.findViewById(R.id.dialog_time_picker);
		// Passing FALSE gives a 12-hour picker. The hour read back on select is still passed to
		// Calendar as hour-of-day.
		timePicker.setIs24HourView(Boolean.FALSE);
		dialog.findViewById(R.id.dialog_select_btn).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_cancel_btn) {
			dismissDialog();
		} else if (id == R.id.dialog_select_btn) {
			// Starts from the current instant. The set call below replaces year through minute
			// only, so seconds and milliseconds stay those of the click moment.
			Calendar cal = Calendar.getInstance();
			int hourOfDay;
			int minute;
			// Reads the time with getHour/getMinute when BleSupport.isSupported() is true, and
			// with the getCurrentHour/getCurrentMinute accessors otherwise.
			if (BleSupport.isSupported()) {
				hourOfDay = this.timePicker.getHour();
				minute = this.timePicker.getMinute();
			} else {
				hourOfDay = this.timePicker.getCurrentHour();
				minute = this.timePicker.getCurrentMinute();
			}
			// The picker month goes straight into Calendar.set, which counts months from zero
			// (January is 0), so the picker must use the same base.
			cal.set(this.datePicker.getYear(), this.datePicker.getMonth(),
					this.datePicker.getDayOfMonth(), hourOfDay, minute);
			callback.onDateTimeSelected(cal);
			dismissDialog();
		}
	}

	public interface OnDateTimeSelectedListener {
		void onDateTimeSelected(Calendar cal);
	}
}
