package com.peltafen.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The platform TimePicker, as the app's layouts name it.
 */
public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context) {
        super(context);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
