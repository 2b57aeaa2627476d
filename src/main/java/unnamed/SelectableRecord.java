/*
 * Record that adds a selected flag tagged with FieldIndex 0.
 */
package unnamed;

public class SelectableRecord extends RecordBase{
    @FieldIndex(index = 0)
    public boolean selected;
}
