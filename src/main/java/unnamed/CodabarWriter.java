/*
 * Turns a Codabar string into a row of modules, where true is a bar and false is a space. Input is
 * first checked for guard characters. If the first and last characters are not guards, 'A' is
 * added at both ends. The total width is then computed, and each character is written from its
 * 7-bit pattern in CodabarAlphabet, with a narrow space between characters.
 */
package unnamed;

public final class CodabarWriter extends BarcodeWriter {

  private static final char[] START_END_CHARS = {'A', 'B', 'C', 'D'};
  private static final char[] ALT_START_END_CHARS = {'T', 'N', '*', 'E'};
  private static final char[] CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED = {'/', ':', '+', '.'};
  private static final char DEFAULT_GUARD = START_END_CHARS[0];

  @Override
  public boolean[] encode(String contents) {
    int length = contents.length();
    // Verify input and calculate decoded length.
    if (length < 2) {
      // Add dummy start/end characters
      contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
    } else {
      // Only the guards are upper-cased here, so lowercase guards are accepted. Characters between
      // them are checked later without case folding.
      char first = Character.toUpperCase(contents.charAt(0));
      char last = Character.toUpperCase(contents.charAt(length - 1));
      boolean firstStartEnd = CodabarAlphabet.arrayContains(START_END_CHARS, first);
      boolean lastStartEnd = CodabarAlphabet.arrayContains(START_END_CHARS, last);
      boolean firstAltStartEnd = CodabarAlphabet.arrayContains(ALT_START_END_CHARS, first);
      boolean lastAltStartEnd = CodabarAlphabet.arrayContains(ALT_START_END_CHARS, last);
      if (firstStartEnd) {
        if (!lastStartEnd) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        } // else already has valid start/end
      } else if (firstAltStartEnd) {
        if (!lastAltStartEnd) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        } // else already has valid start/end
      } else {
        // Doesn't start with a guard
        if (lastStartEnd || lastAltStartEnd) {
          throw new IllegalArgumentException("Invalid start/end guards: " + contents);
        } else {
          // Add dummy guards
          contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
        }
      }
    }

    // Count number of decoded characters
    int decodedLength = 20;
    // Skips the two guards, which are covered by the starting 20: 10 modules each.
    for (int i = 1; i < contents.length() - 1; i++) {
      if (Character.isDigit(contents.charAt(i)) || contents.charAt(i) == '-' || contents.charAt(i) == '$') {
        decodedLength += 9;
      } else if (CodabarAlphabet.arrayContains(CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED, contents.charAt(i))) {
        decodedLength += 10;
      } else {
        throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + "'");
      }
    }
    // Adds one gap module between each pair of adjacent characters. For example, "A12A" gives 20 +
    // 9 + 9 = 38 modules plus 3 gaps, so 41 in total.
    boolean[] result = new boolean[decodedLength + contents.length() - 1];

    int pos = 0;

    for (int index = 0; index < contents.length(); index++) {
      // Each character is encoded as 7 alternating bars and spaces
      char c = Character.toUpperCase(contents.charAt(index));
      // Maps T, N, * and E to A, B, C and D so they can be found in the alphabet table.
      if (index == 0 || index == contents.length() - 1) {
        // The alternative start/end chars are not in the alphabet.
        switch (c) {
          case 'T':
            c = 'A';
            break;
          case 'N':
            c = 'B';
            break;
          case '*':
            c = 'C';
            break;
          case 'E':
            c = 'D';
            break;

        }
      }
      int code = 0;
      for (int i = 0; i < CodabarAlphabet.ALPHABET.length; i++) {
        // Found any, because I checked above.
        if (c == CodabarAlphabet.ALPHABET[i]) {
          code = CodabarAlphabet.CHARACTER_ENCODINGS[i];
          break;
        }
      }
      boolean color = true;
      int counter = 0;
      int bit = 0;
      // A 0 bit writes one module and a 1 bit writes two modules of the same colour, with counter
      // marking the second one. Colour flips after each element, starting with a bar. This is why
      // characters with two set bits are 9 wide and those with three are 10 wide.
      while (bit < 7) { // A character consists of 7 digit.
        result[pos] = color;
        pos++;
        if (((code >> (6 - bit)) & 1) == 0 || counter == 1) {
          color = !color; // Flip
          bit++;
          counter = 0;
        } else {
          counter++;
        }
      }
      // No gap is written after the last guard, which matches the length - 1 used in the array
      // size.
      if (index < contents.length() - 1) {
        result[pos] = false;
        pos++;
      }
    }
    return result;
  }
}
