/*
 * List entry with a label, value and enabled flag; the label doubles as its identifier.
 */
package unnamed;

public class ListItem implements Identifiable {
    @FieldIndex(index = 0)
    public String label;
    @FieldIndex(index = 1)
    public String value;
    @FieldIndex(index = 2)
    public boolean enabled;

    @Override
    public String getId() {
        return this.label;
    }
}
