package com.peltafen.widget.datepicker;

import java.util.Date;

/**
 * Only onDateSelected must be implemented; onCancel does nothing by default.
 */
public abstract class Listener {
    
    /**
     * Called when the user confirms the selection with the OK button.
     * @param date The Date the user selected
     */
    public abstract void onDateSelected(Date date);
    /**
     * Called when the user cancels the picker.
     */
    public void onCancel() {
    	
    }
}
