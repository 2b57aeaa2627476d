package unnamed;

/**
 * ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER: the server took the meter-disconnect alert; no caller
 * reads a field.
 */
public class AlertDriverDisconnectAck {
}
