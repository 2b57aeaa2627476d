package unnamed;

/**
 * A vehicle type, a row of VehicleTypeTable.
 */
public class VehicleType {
    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public String name;
    @FieldIndex(index = 2)
    public String description;
    @FieldIndex(index = 3)
    public String iconCode;
    public int iconResId;
    @FieldIndex(index = 4)
    public int seat;

    public String getDisplayName() {
        return name;
    }
}
