package unnamed;

/**
 * A vehicle type, a row of VehicleTypeTable.
 */
public class VehicleType {
    public int id;
    public String name;
    public String description;
    public String iconCode;
    public int iconResId;
    public int seat;

    public String getDisplayName() {
        return name;
    }
}
