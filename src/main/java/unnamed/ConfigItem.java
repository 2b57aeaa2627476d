package unnamed;

/**
 * A name and value pair synced from the server, a row of CustomerTable.
 */
public class ConfigItem {
    @FieldIndex(index = 0)
    public String name;
    @FieldIndex(index = 1)
    public String value;
}
