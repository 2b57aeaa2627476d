package unnamed;

/**
 * INVOKE_RELOGIN: the server asks the app to log in again; it carries no field a caller reads.
 */
public class InvokeReloginMessage {
}
