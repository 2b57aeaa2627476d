package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reed-Solomon encoder over the given field. Generator polynomials are cached by degree and reused
 * across calls.
 */
public final class ErrorCorrectionEncoder {

  private final GaloisField galoisField;
  private final List<GaloisPolynomial> generators;

  public ErrorCorrectionEncoder(GaloisField galoisField) {
    this.galoisField = galoisField;
    generators = new ArrayList<GaloisPolynomial>();
    // The degree 0 generator is the constant 1 and seeds the cache, so generators.get(size - 1)
    // always exists.
    generators.add(new GaloisPolynomial(galoisField, new int[] { 1 }));
  }

  /**
   * Extends the cache one degree at a time. Degree d is degree d - 1 times the term with
   * coefficients {1, exp(generatorBase + d - 1)}.
   */
  private GaloisPolynomial generatorPolynomial(int degree) {
    if (degree >= generators.size()) {
      GaloisPolynomial lastGenerator = generators.get(generators.size() - 1);
      for (int d = generators.size(); d <= degree; d++) {
        GaloisPolynomial nextGenerator = lastGenerator.multiply(
            new GaloisPolynomial(galoisField, new int[] { 1, galoisField.exp(galoisField.getGeneratorBase() + d - 1) }));
        generators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return generators.get(degree);
  }

  /**
   * <p>Encodes a sequence of bytes by generating Reed-Solomon error correction information and
   * appending it to the data.</p>
   *
   * <p>The input is presumed to have enough space at the end for the error correction
   * codewords to be written.</p>
   *
   * @param toEncode data and error correction codewords (except for those codewords to be
   *  generated, which should be zero)
   * @param ecBytes number of error correction codewords to generate
   */
  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GaloisPolynomial generator = generatorPolynomial(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GaloisPolynomial info = new GaloisPolynomial(galoisField, infoCoefficients);
    // Multiplying by x^ecBytes leaves the low ecBytes terms free for the remainder.
    info = info.multiplyByMonomial(ecBytes, 1);
    GaloisPolynomial[] qr = info.divide(generator);
    int[] remainder = qr[1].getCoefficients();
    // The remainder drops leading zero coefficients, so it can be shorter than ecBytes. For
    // example, ecBytes 10 with a remainder of length 8 writes two zeros first.
    int numZeroCoefficients = ecBytes - remainder.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(remainder, 0, toEncode, dataBytes + numZeroCoefficients, remainder.length);
  }

}
