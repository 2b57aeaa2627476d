/*
 * Success flag with message and detail strings, at field indexes 0 to 2.
 */
package unnamed;

public class SimpleResult {

  @FieldIndex(index = 0)
  public boolean success;

  @FieldIndex(index = 1)
  public String message;

  @FieldIndex(index = 2)
  public String detail;
}
