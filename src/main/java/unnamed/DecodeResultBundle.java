/*
 * Pairs a BitGrid with an array of points, both fixed at construction; getPoints returns that same
 * array, so changes to it are shared.
 */
package unnamed;

/**
 * Holds a detected bit grid together with its points.
 */
public class DecodeResultBundle {
  private final BitGrid result;
  private final com.google.zxing.s[] points;

  public DecodeResultBundle(BitGrid result, com.google.zxing.s[] points) {
    this.result = result;
    this.points = points;
  }

  public final BitGrid getResult() {
    return result;
  }

  public final com.google.zxing.s[] getPoints() {
    return points;
  }
}
