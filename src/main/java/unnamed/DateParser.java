package unnamed;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Parses a String into a Calendar instance.
 */
public interface DateParser {

    /**
     * Date format string with a year and no time.
     */
    String DATE_FORMAT = "MMM d yyyy";

    /**
     * Date format string with a time and no year.
     */
    String DATE_TIME_FORMAT = "MMM d HH:mm";


    /**
     * Parse the given string into a calendar instance.
     *
     * @param dateString the String to parse
     * @return the parsed calendar
     * @throws ParseException if the string cannot be parsed.
     */
    Calendar parse(String dateString) throws ParseException;
}
