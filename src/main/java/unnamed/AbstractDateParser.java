/*
 * Parses dates by handing every call to a private DefaultDateParser made with each instance, while
 * the pattern and midnight values go only to the superclass. handle completes the caller's
 * settings from getDefaultSettings and then forwards them to that delegate.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;

public abstract class AbstractDateParser extends BaseDateParser implements EventHandler {

    private final DateParser delegate = new DefaultDateParser();

    public AbstractDateParser(String pattern) {
        super(pattern);
    }

    protected abstract ParserConfig getDefaultSettings();

    @Override
    public void handle(ParserConfig settings) {
        // Forwarding happens only when the delegate is an EventHandler; otherwise handle does
        // nothing and getDefaultSettings is not called.
        if (delegate instanceof EventHandler) {
            ParserConfig defaultSetting = getDefaultSettings();
            // Mutates the caller's object: only a null time zone or locale is filled in, so values
            // already set win over the defaults.
            if (settings != null) {
                if (settings.getTimeZone() == null)
                    settings.setTimeZone(defaultSetting.getTimeZone());
                if (settings.getLocale() == null)
                    settings.setLocale(defaultSetting.getLocale());
                ((EventHandler) delegate).handle(settings);

            } else
                ((EventHandler) delegate).handle(defaultSetting);
        }
    }

    public Calendar parse(String date) throws ParseException {
        return delegate.parse(date);
    }

    public AbstractDateParser(String pattern, int midnight) {
        super(pattern, midnight);
    }

}
