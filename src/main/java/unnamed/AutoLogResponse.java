/*
 * Immutable LogResponse holding one fixed wait time, with value-based equals, hashCode and
 * toString.
 */
package unnamed;

final class AutoLogResponse extends LogResponse {
  private final long waitMillis;

  AutoLogResponse(long waitMillis) {
    this.waitMillis = waitMillis;
  }

  @Override
  public long nextRequestWaitMillis() {
    return waitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof LogResponse) {
      LogResponse that = (LogResponse) o;
      return this.waitMillis == that.nextRequestWaitMillis();

    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    long value = waitMillis;
    // Folds the long into an int as Long.hashCode does, then XORs 1000003; a wait of 5 hashes to
    // 1000006.
    return ((int) (value ^ (value >>> 32))) ^ 1000003;
  }

  @Override
  public String toString() {
    return "LogResponse{" + "nextRequestWaitMillis=" + waitMillis + "}";
  }
}
