/*
 * Computes a count from a sequence of element widths. For each element except the last, and for
 * each width k below its actual width, it adds the number of ways the remaining total can be split
 * over the remaining elements. It then subtracts the splits that are excluded by replacedChar and
 * by the geminated rule.
 */
package unnamed;

/**
 * <p>Counts combinations of element widths for a sequence of elements.</p>
 */
public final class CombinationCounter {

  private CombinationCounter() {
  }

  /**
   * Computes n choose k. It multiplies n downward while dividing by 1, 2, … as it goes to keep
   * values small; for C(5,2): 5/1=5, then 20/2=10.
   */
  private static int binomial(int n, int k) {
    int minDenom = n - k;
    int maxDenom = k;
    if (minDenom > maxDenom) {
      minDenom = k;
      maxDenom = n - k;
    }
    int c1 = 1;
    int c2 = 1;
    while (n > maxDenom) {
      c1 *= n--;
      if (c2 <= minDenom) {
        c1 /= c2++;
      }
    }
    while (c2 <= minDenom) {
      c1 /= c2++;
    }
    return c1;
  }

  public static int countCombinations(int[] counts,
                                      int replacedChar,
                                      boolean geminated) {
    int distinctTotal = 0;
    for (int count : counts) {
      distinctTotal += count;
    }
    int length = counts.length;
    int combinations = 0;
    int dup = 0;
    for (int i = 0; i < length - 1; i++) {
      int k;
      // This bit stays set for the whole loop over k when counts[i] is 1, so dup == 0 only after
      // every earlier element had width greater than 1 and k is past 1.
      dup |= 1 << i;
      for (k = 1; k < counts[i]; k++) {
        int combs = binomial(distinctTotal - k - 1, length - i - 2);
        if (geminated && dup == 0 && distinctTotal - k - (length - i - 1) >= length - i - 1) {
          combs -= binomial(distinctTotal - k - length + i, length - i - 2);
        }
        if (length - i - 1 > 1) {
          int combsMinus = 0;
          for (int j = distinctTotal - k - length + i + 2; j > replacedChar; j--) {
            combsMinus += binomial(distinctTotal - k - j - 1, length - i - 3);
          }
          combs -= (length - i - 1) * combsMinus;
        } else if (distinctTotal - k > replacedChar) {
          combs--;
        }
        combinations += combs;
        dup &= ~(1 << i);
      }
      distinctTotal -= k;
    }
    return combinations;
  }
}
