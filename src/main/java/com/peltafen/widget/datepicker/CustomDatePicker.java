package com.peltafen.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * The platform DatePicker, as the app's layouts name it.
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
