package unnamed;

/**
 * Protocol model holding an active flag and a name.
 */
public class ColumnBinding {

    @ProtocolField(index = 0)
    public boolean active;

    @ProtocolField(index = 1)
    public String name;

}
