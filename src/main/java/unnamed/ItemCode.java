/*
 * A mutable holder of a numeric type, an optional label and an integer value, built through three
 * public constructor shapes.
 */
package unnamed;

public final class ItemCode {
    
    public String label;
    public int value;
    public int type;
    
    public ItemCode() {
        this(0, null, 0);
    }
    
    public ItemCode(int id, int value) {
        this(id, null, value);
    }
    
    /**
     * The label-only form sets value to -1, while the other public constructors leave it at 0 or
     * at the given value.
     */
    public ItemCode(int id, String name) {
        this(id, name, -1);
    }
    
    private ItemCode(int id, String code, int value) {
        this.type = id;
        this.value = value;
        this.label = code;
    }
}
