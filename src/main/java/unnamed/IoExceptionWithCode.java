package unnamed;

import java.io.IOException;

/**
 * An IOException carrying a numeric code and an IOException cause. Because the constructor always
 * sets the cause, getIoCause's cast holds; it returns null when the cause passed in was null.
 */
public class IoExceptionWithCode extends IOException {

  private static final long serialVersionUID = -2602899129433221532L;
  private final long code;

  public IoExceptionWithCode(String message, long code, IOException cause) {
    super(message);
    this.initCause(cause);
    this.code = code;
  }

  public IOException getIoCause() {
    return (IOException) getCause();
  }

  public long getCode() {
    return code;
  }
}
