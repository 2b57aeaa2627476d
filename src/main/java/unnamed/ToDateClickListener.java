/*
 * Click handler for LoadLogFileFragment's to-date row. It opens a DateTimePickerDialog on the
 * fragment's activity and passes it a ToDateSelectedListener, which writes back through this
 * object's fragment and dateView fields.
 */
package unnamed;

import android.view.View;

import com.peltafen.widget.ExtendedTextView;

class ToDateClickListener implements View.OnClickListener {
    final LoadLogFileFragment fragment;
    final ExtendedTextView dateView;

    ToDateClickListener(LoadLogFileFragment fragment, ExtendedTextView toDateView) {
        this.fragment = fragment;
        dateView = toDateView;
    }

    @Override
    public void onClick(View v) {
        new DateTimePickerDialog(fragment.mainActivity, new ToDateSelectedListener(this)).show();
    }
}
