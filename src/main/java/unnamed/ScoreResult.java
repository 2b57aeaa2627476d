package unnamed;

import java.util.List;

public class ScoreResult {

  /**
   * Read in index order: score first, then items.
   */
  @ProtocolField(index = 0)
  public float score;

  @ProtocolField(index = 1)
  public List<ScoreItem> items;

}
