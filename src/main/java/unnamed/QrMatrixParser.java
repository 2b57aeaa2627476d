package unnamed;

/**
 * <p>Reads format information, version information and codewords from the
 * {@link BitMatrix} of a QR Code.</p>
 */
final class QrMatrixParser {

  private final BitMatrix matrix;
  private Version2 version;
  private FormatInfo formatInfo;
  /**
   * When true, readBit swaps row and column. Only format and version reading go through readBit.
   */
  private boolean mirrored;

  /**
   * @param matrix {@link BitMatrix} to parse
   * @throws com.google.zxing.h if dimension is not >= 21 and 1 mod 4
   */
  QrMatrixParser(BitMatrix matrix) throws com.google.zxing.h {
    int dimension = matrix.h();
    // Size must be 21 + 4k, and (dimension & 3) == 1 tests dimension mod 4 == 1. For example, 25
    // passes and 23 fails.
    if (dimension < 21 || (dimension & 0x03) != 1) {
      throw com.google.zxing.h.a();
    }
    this.matrix = matrix;
  }

  /**
   * <p>Reads format information from one of its two locations within the QR Code.</p>
   *
   * @return {@link FormatInfo} encapsulating the QR Code's format info
   * @throws com.google.zxing.h if both format information locations cannot be parsed as
   * the valid encoding of format information
   */
  FormatInfo readFormatInfo() throws com.google.zxing.h {
    // The result is cached until reset is called.
    if (formatInfo != null) {
      return formatInfo;
    }

    // Read top-left format info bits
    int formatInfoBits1 = 0;
    // Each readBit shifts the accumulator left and appends one module, so the first bit read ends
    // up highest. Each copy yields 15 bits: 6+1+1+1+6 here and 7+8 below.
    for (int i = 0; i < 6; i++) {
      formatInfoBits1 = readBit(i, 8, formatInfoBits1);
    }
    // .. and skip a bit in the timing pattern ...
    formatInfoBits1 = readBit(7, 8, formatInfoBits1);
    formatInfoBits1 = readBit(8, 8, formatInfoBits1);
    formatInfoBits1 = readBit(8, 7, formatInfoBits1);
    // .. and skip a bit in the timing pattern ...
    for (int j = 5; j >= 0; j--) {
      formatInfoBits1 = readBit(8, j, formatInfoBits1);
    }

    // Read the top-right/bottom-left pattern too
    int dimension = matrix.h();
    int formatInfoBits2 = 0;
    int jMin = dimension - 7;
    for (int j = dimension - 1; j >= jMin; j--) {
      formatInfoBits2 = readBit(8, j, formatInfoBits2);
    }
    for (int i = dimension - 8; i < dimension; i++) {
      formatInfoBits2 = readBit(i, 8, formatInfoBits2);
    }

    // Both copies are passed, and decode returns null when neither one is accepted.
    formatInfo = FormatInfo.decode(formatInfoBits1, formatInfoBits2);
    if (formatInfo != null) {
      return formatInfo;
    }
    throw com.google.zxing.h.a();
  }

  /**
   * <p>Reads version information from one of its two locations within the QR Code.</p>
   *
   * @return {@link Version2} encapsulating the QR Code's version
   * @throws com.google.zxing.h if both version information locations cannot be parsed as
   * the valid encoding of version information
   */
  Version2 readVersion() throws com.google.zxing.h {

    if (version != null) {
      return version;
    }

    int dimension = matrix.h();

    // For example, dimension 45 gives (45 - 17) / 4 = 7. Versions up to 6 hold no version blocks,
    // so their size alone decides; this result is not cached.
    int provisionalVersion = (dimension - 17) / 4;
    if (provisionalVersion <= 6) {
      return Version2.fromNumber(provisionalVersion);
    }

    // Read top-right version info: 3 wide by 6 tall
    int versionBits = 0;
    // Each version block is 3 by 6, that is 18 bits.
    int ijMin = dimension - 11;
    for (int j = 5; j >= 0; j--) {
      for (int i = dimension - 9; i >= ijMin; i--) {
        versionBits = readBit(i, j, versionBits);
      }
    }

    Version2 theParsedVersion = Version2.fromVersionBits(versionBits);
    // A decoded version counts only if its dimension equals the matrix dimension.
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      version = theParsedVersion;
      return version;
    }

    // Hmm, failed. Try bottom left: 6 wide by 3 tall
    versionBits = 0;
    for (int i = 5; i >= 0; i--) {
      for (int j = dimension - 9; j >= ijMin; j--) {
        versionBits = readBit(i, j, versionBits);
      }
    }

    theParsedVersion = Version2.fromVersionBits(versionBits);
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      version = theParsedVersion;
      return version;
    }
    throw com.google.zxing.h.a();
  }

  /**
   * Shifts the accumulator left and sets the low bit from module (i, j), or (j, i) when mirrored.
   */
  private int readBit(int i, int j, int bitIndex) {
    return (mirrored ? matrix.e(j, i) : matrix.e(i, j))
        ? bitIndex << 1 | 0x1 
        : bitIndex << 1;
  }

  /**
   * <p>Reads the bits in the {@link BitMatrix} representing the finder pattern in the
   * correct order in order to reconstruct the codewords bytes contained within the
   * QR Code.</p>
   *
   * @return bytes encoded within the QR Code
   * @throws com.google.zxing.h if the exact number of bytes expected is not read
   */
  byte[] readCodewords() throws com.google.zxing.h {

    FormatInfo formatInfo = readFormatInfo();
    Version2 version = readVersion();

    // Get the data mask for the format used in this QR Code. This will exclude
    // some bits from reading as we wind through the bit matrix.
    DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
    int dimension = matrix.h();
    // Changes the matrix in place. unmask repeats this same call to restore it, so the two calls
    // must stay paired.
    dataMask.b(matrix, dimension);
    BitMatrix functionPattern = version.getFunctionPattern();

    boolean readingUp = true;
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;
    int currentByte = 0;
    int bitsRead = 0;
    // Read columns in pairs, from right to left
    int i;

    int j;
    for (int jRight = dimension - 1; jRight > 0; jRight -= 2) {
      // Column 6 is passed over, so for dimension 21 the pairs run 20/19 ... 8/7, then 5/4, 3/2
      // and 1/0.
      if (jRight == 6) {
        // Skip whole column with vertical alignment pattern;
        // saves time and makes the other code proceed more cleanly
        jRight--;
      }
      // Read alternatingly from bottom to top then top to bottom
      for (int jj = 0; jj < dimension; jj++) {
        // Zigzag: odd pair passes go bottom to top and even passes go top to bottom.
        j = readingUp ? dimension - 1 - jj : jj;
        for (int colOffset = 0; colOffset < 2; colOffset++) {
          // Ignore bits covered by the function pattern
          i = jRight - colOffset;
          if (!functionPattern.e(i, j)) {
            // Read a bit
            bitsRead++;
            currentByte <<= 1;
            if (matrix.e(i, j)) {
              currentByte |= 1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              // Bits left over after the last full byte are never stored.
              result[resultOffset++] = (byte) currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp ^= true; // switch directions
    }
    // Any other byte count means the layout did not match the version.
    if (resultOffset != version.getTotalCodewords()) {
      throw com.google.zxing.h.a();
    }
    return result;
  }

  /**
   * Revert the mask removal done while reading the code words. The bit matrix should revert to its original state.
   */
  void unmask() {
    if (formatInfo == null) {
      return; // We figure out which mask is used from the format info. If we couldn't read it, nothing to unmask.
    }
    DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
    int dimension = matrix.h();
    dataMask.b(matrix, dimension);
  }

  /**
   * Prepare the parser for a mirrored operation.
   * This flag has effect only on the {@link #readFormatInfo()} and the
   * {@link #readVersion()}. Before proceeding with {@link #readCodewords()} the
   * {@link #transpose()} method should be called.
   *
   * @param mirror Whether to read version and format information mirrored.
   */
  void reset(boolean mirror) {
    // Clears the cached results so format and version are read again with the new orientation.
    version = null;
    formatInfo = null;
    mirrored = mirror;
  }

  /**
   * Mirror the bit matrix in order to attempt a second reading.
   */
  void transpose() {
    // Visits only cells with y > x, so each off-diagonal pair is handled once and the diagonal
    // stays unchanged. Differing pairs are swapped by calling d on both cells, and the loop
    // assumes width equals height.
    for (int x = 0, width = matrix.l(), height = matrix.h(); x < width; x++) {
      for (int y = x + 1; y < height; y++) {
        if (matrix.e(x, y) != matrix.e(y, x)) {
          matrix.d(y, x);
          matrix.d(x, y);
        }
      }
    }
  }
}
