package unnamed;

import java.util.Calendar;

/**
 * A picked date and time, shown as text by CalendarTextListener.
 */
class DateTimeForm {
    Calendar selectedCalendar;

    String formatDateTime(Calendar calendar) {
        return CommonUtils2.formatDateTimeCompact(calendar.getTimeInMillis());
    }
}
