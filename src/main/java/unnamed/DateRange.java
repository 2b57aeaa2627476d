package unnamed;

import java.util.Calendar;

/**
 * A from/to date range for history filters. Presets also carry a title and their period.
 */
public class DateRange implements Cloneable {

    public Calendar fromDate;
    public Calendar toDate;
    public String title;
    public StatsPeriod period;

    public DateRange() {
    }

    public DateRange(Calendar fromDate, Calendar toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
