package unnamed;

/**
 * ACK_DRIVER_CANCEL: the server took the driver's cancel of this trip.
 */
public class DriverCancelAck {
    @FieldIndex(index = 0)
    public String bookNumber;
}
