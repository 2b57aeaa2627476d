/*
 * Plain holder that pairs a TextMarker with a float score and a label.
 */
package unnamed;

public class ScoredItem
{
  public float score;
  public TextMarker item;
  public String label;
}
