/*
 * d() returns what b().a builds into a fresh StringBuilder with width 5.
 */
package unnamed;

final class MatrixStringifier extends y60 {

  private static final int INDENT_WIDTH = 5;

  MatrixStringifier(s30 bits) {
    super(bits);
  }

  @Override
  public String d() {
    return b().a(new StringBuilder(), INDENT_WIDTH);
  }
}
