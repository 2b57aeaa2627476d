/*
 * Holds two digits, each from 0 to MAX_DIGIT (10). A side equal to 10 counts as full, and getValue
 * gives left * 10 + right, so 3 and 7 give 37.
 */
package unnamed;

final class DigitPair extends DecodedElement {

  static final int MAX_DIGIT = 10;

  private final int left;
  private final int right;

  DigitPair(int value, int left, int right) throws com.google.zxing.h {
    super(value);
    if (left < 0 || left > MAX_DIGIT || right < 0 || right > MAX_DIGIT) {
      throw com.google.zxing.h.a();
    }
    this.left = left;
    this.right = right;
  }

  int getLeft() {
    return left;
  }

  int getRight() {
    return right;
  }

  int getValue() {
    return this.left * 10 + this.right;
  }

  boolean isLeftFull() {
    return this.left == MAX_DIGIT;
  }

  boolean isRightFull() {
    return this.right == MAX_DIGIT;
  }
}
