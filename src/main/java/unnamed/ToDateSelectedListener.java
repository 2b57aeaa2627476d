/*
 * Stores the chosen Calendar as the fragment's toDate and shows it in the to-date view. That
 * setText fires the fragment's TextWatcher, which refreshes the log path and toMillis.
 */
package unnamed;

import java.util.Calendar;

class ToDateSelectedListener implements DateTimePickerDialog.OnDateTimeSelectedListener {
    final ToDateClickListener clickListener;

    ToDateSelectedListener(ToDateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateTimeSelected(Calendar cal) {
        clickListener.fragment.toDate = cal;
        clickListener.dateView.setText(clickListener.fragment.formatDate(clickListener.fragment.toDate));
    }
}
