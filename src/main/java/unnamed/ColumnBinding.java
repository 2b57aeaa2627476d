/*
 * Pairs an active flag with a name, indexed as fields 0 and 1.
 */
package unnamed;

public class ColumnBinding {

    @FieldIndex(index = 0)
    public boolean active;

    @FieldIndex(index = 1)
    public String name;

}
