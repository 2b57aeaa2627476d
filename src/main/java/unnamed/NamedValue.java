/*
 * Identifiable whose id is its label, serialized at field index 1.
 */
package unnamed;

public class NamedValue implements Identifiable {
    @FieldIndex(index = 1)
    public String label;

    @Override
    public String getId() {
        return label;
    }
}
