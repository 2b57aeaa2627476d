/*
 * Parses one line of an OS/2-style directory listing into a ParseResult, using a six-group regex
 * and the date format MM-dd-yy HH:mm. A line that does not match gives null. A date that fails to
 * parse leaves the entry without a timestamp.
 */
package unnamed;

import java.text.ParseException;

public class Os2ListParser
  extends AbstractDateParser
{
  private static final String DATE_PATTERN = "MM-dd-yy HH:mm";
  private static final String LINE_PATTERN = "\\s*([0-9]+)\\s*(\\s+|[A-Z]+)\\s*(DIR|\\s+)\\s*(\\S+)\\s+(\\S+)\\s+(\\S.*)";
  
  public Os2ListParser()
  {
    this(null);
  }
  
  @Override
  public ParseResult parseEntry(String line)
  {
    ParseResult entry = new ParseResult();
    if (matches(line))
    {
      // For "  512 A 10-04-99 13:45 notes.txt" the groups are size "512", attributes "A", a
      // whitespace marker, date "10-04-99", time "13:45" and name "notes.txt".
      String size = group(1);
      String attributes = group(2);
      String dirMarker = group(3);
      String dateTime = group(4) + " " + group(5);
      String name = group(6);
      try
      {
        entry.setTimestamp(super.parse(dateTime));
      }
      catch (ParseException e)
      {
        // the entry is kept without a timestamp
      }
      // "DIR" in either the marker group or the attribute group makes the entry type 1; otherwise
      // it is type 0.
      if ((!dirMarker.trim().equals("DIR")) && (!attributes.trim().equals("DIR"))) {
        entry.setType(0);
      } else {
        entry.setType(1);
      }
      entry.setName(name.trim());
      // Group 1 holds only digits, so this fails only for values beyond the range of long.
      entry.setSize(Long.parseLong(size.trim()));
      return entry;
    }
    return null;
  }
  
  @Override
  protected ParserConfig getDefaultSettings()
  {
    return new ParserConfig("OS/2", "MM-dd-yy HH:mm", null, null, null, null);
  }
  
  public Os2ListParser(ParserConfig config)
  {
    super("\\s*([0-9]+)\\s*(\\s+|[A-Z]+)\\s*(DIR|\\s+)\\s*(\\S+)\\s+(\\S+)\\s+(\\S.*)");
    setSettings(config);
  }
}
