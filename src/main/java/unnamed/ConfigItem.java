package unnamed;

/**
 * A name and value pair synced from the server, a row of CustomerTable.
 */
public class ConfigItem {
    public String name;
    public String value;
}
