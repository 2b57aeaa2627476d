package unnamed;

public class SimpleResult {

  /**
   * Read in index order: success, then message, then detail.
   */
  @ProtocolField(index = 0)
  public boolean success;

  @ProtocolField(index = 1)
  public String message;

  @ProtocolField(index = 2)
  public String detail;
}
