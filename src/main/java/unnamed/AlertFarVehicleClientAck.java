package unnamed;

/**
 * ACK_ALERT_FAR_VEHICLE_CLIENT: the server took the far-vehicle alert; no caller reads a field.
 */
public class AlertFarVehicleClientAck {
}
