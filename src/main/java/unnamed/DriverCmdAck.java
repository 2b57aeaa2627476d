package unnamed;

/**
 * ACK_DRIVER_CMD: whether the server carried out the driver's command commandId.
 */
public class DriverCmdAck {
    @FieldIndex(index = 0)
    public int commandId;
    @FieldIndex(index = 1)
    public boolean success;
}
