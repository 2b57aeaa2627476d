/*
 * Stores the date and time picked in the dialog on the form and shows it, formatted by the form,
 * in the given text view.
 */
package unnamed;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;

class CalendarTextListener implements DateTimePickerDialog.OnDateTimeSelectedListener {
    final DateTimeForm host;
    final ExtendedTextView textView;

    CalendarTextListener(DateTimeForm form, ExtendedTextView extendedTextView) {
        this.host = form;
        this.textView = extendedTextView;
    }

    @Override
    public void onDateTimeSelected(Calendar selectedCalendar) {
        // Stored first because formatDateTime is then given the form's new value.
        this.host.selectedCalendar = selectedCalendar;
        this.textView.setText(this.host.formatDateTime(this.host.selectedCalendar));
    }
}
