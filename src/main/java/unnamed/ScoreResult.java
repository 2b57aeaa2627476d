/*
 * Float score plus a list of wallet records, at field indexes 0 and 1.
 */
package unnamed;

import java.util.List;

public class ScoreResult {

  @FieldIndex(index = 0)
  public float score;

  @FieldIndex(index = 1)
  public List<WalletRecord> items;

}
