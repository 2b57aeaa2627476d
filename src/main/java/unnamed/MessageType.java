/*
 * Lists the protocol message kinds by numeric code. Each constant carries a connection mode, an
 * optional payload class, a session key mode and a flag for whether it requires an
 * acknowledgement. All 62xx constants have no payload class, and every 26xx constant names one.
 * Several share their last two digits, such as UPDATE_STATE 6201 and ACK_UPDATE_STATE 2601.
 * fromCode maps a received code back to its constant.
 */
package unnamed;

public enum MessageType {
    /**
     * Code -1 is never sent; fromCode returns this constant for any code that no other constant
     * matches.
     */
    UNKNOW(-1),
    /**
     * Login, logout and relogin constants, and INVOKE_RELOGIN, use NOT_SESSION_KEY; all other
     * constants keep the SESSION_KEY default.
     */
    DRIVER_LOGIN(6200, ConnectionMode.CONNECTION, null, SessionKeyMode.NOT_SESSION_KEY),
    UPDATE_STATE(6201, ConnectionMode.LOOPER),
    CONFIRM_TRIP(6202),
    INVITE(6203),
    CATCHED_USER(6204),
    ACK_NEW_TRIP(6205),
    NOTIFY_CATCHED_USER(6206),
    DONE(6207),
    ACK_CONFIRM_DONE(6208),
    DRIVER_INIT_TRIP(6209),
    DRIVER_CMD(6213),
    UPDATE_CONTRACT_MONEY(6215),
    CREATE_GUEST_BOOK(6220),
    ALERT_SOS(6221),
    CONFIRM_REMOVE_BOOK(6223),
    UPDATE_LINEUP_STATE(6230, ConnectionMode.LOOPER),
    DRIVER_GONE(6243),
    ALERT_FAR_VEHICLE_CLIENT(6245),
    ALERT_DRIVER_DISCONNECT_TAXI_METER(6246),
    RESET_SOURCE(6280),
    DRIVER_LOGOUT(6296, ConnectionMode.INTERRUPT_CONNECTION, null, SessionKeyMode.NOT_SESSION_KEY),
    RELOGIN(6297, ConnectionMode.CONNECTION, null, SessionKeyMode.NOT_SESSION_KEY),
    MISS_TRIP(6298),
    DRIVER_CANCEL(6299),
    ACK_LOGIN(2600, ConnectionMode.CONNECTION, LoginAck.class, SessionKeyMode.NOT_SESSION_KEY),
    ACK_UPDATE_STATE(2601, ConnectionMode.LOOPER, UpdateStateAck.class),
    /**
     * The only constant created with requiresAck set to true.
     */
    NEW_TRIP(2602, ConnectionMode.NONE, NewTripMessage.class, SessionKeyMode.SESSION_KEY, true),
    ACK_CONFIRM_TRIP(2603, ConnectionMode.NONE, ConfirmTripAck.class),
    CONFIRM_DONE(2607, ConnectionMode.NONE, ColumnBinding.class),
    ACK_DRIVER_INIT_TRIP(2609, ConnectionMode.NONE, ConfigEntry.class),
    ACK_DRIVER_CANCEL(2610, ConnectionMode.NONE, DriverCancelAck.class),
    OPERATOR_ACCEPT_CATCHED(2611, ConnectionMode.NONE, InvitationResponse.class),
    OPERATOR_CMD(2612, ConnectionMode.NONE, OperatorCmdMessage.class),
    SEND_NEWS(2613, ConnectionMode.NONE, NotificationItem.class),
    ACK_DRIVER_CMD(2614, ConnectionMode.NONE, DriverCmdAck.class),
    ACK_UPDATE_CONTRACT_MONEY(2615, ConnectionMode.NONE, UpdateContractMoneyAck.class),
    ACK_CREATE_GUEST_BOOK(2620, ConnectionMode.NONE, CreateGuestBookAck.class),
    ACK_ALERT_SOS(2621, ConnectionMode.NONE, AlertSosAck.class),
    REMOVE_BOOK(2623, ConnectionMode.NONE, RemoveBookMessage.class),
    ACK_UPDATE_LINEUP_STATE(2630, ConnectionMode.LOOPER, NodeMessage.class),
    FORWARD_TEXT(2642, ConnectionMode.NONE, ForwardTextMessage.class),
    OPERATOR_CATCHED(2643, ConnectionMode.NONE, OperatorCatchedMessage.class),
    ACK_DRIVER_GONE(2644, ConnectionMode.NONE, NamedValue.class),
    ACK_ALERT_FAR_VEHICLE_CLIENT(2645, ConnectionMode.NONE, AlertFarVehicleClientAck.class),
    ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER(2646, ConnectionMode.NONE, AlertDriverDisconnectAck.class),
    ACK_INVITE(2647, ConnectionMode.NONE, InviteAck.class),
    ACK_RESET_SOURCE(2680, ConnectionMode.NONE, ListItem.class),
    AROUND_TRIP(2681, ConnectionMode.LOOPER, GeoPlace.class),
    OPERATOR_CONFIRM_DONE(2691, ConnectionMode.NONE, OperatorConfirmDoneMessage.class),
    REQUEST_SEND_LOG(2692, ConnectionMode.NONE, RequestSendLogMessage.class),
    INVOKE_RELOGIN(2693, ConnectionMode.NONE, InvokeReloginMessage.class, SessionKeyMode.NOT_SESSION_KEY),
    ACK_MISS_TRIP(2694, ConnectionMode.NONE, SimpleResult.class),
    MISS_CAR(2695, ConnectionMode.NONE, MissCarMessage.class),
    ACK_LOGOUT(2696, ConnectionMode.INTERRUPT_CONNECTION, LogoutAck.class, SessionKeyMode.NOT_SESSION_KEY),
    OPERATOR_LOGOUT(2697, ConnectionMode.NONE, OperatorLogoutMessage.class),
    ACK_RELOGIN(2698, ConnectionMode.CONNECTION, ReloginAck.class, SessionKeyMode.NOT_SESSION_KEY),
    OPERATOR_CANCEL(2699, ConnectionMode.NONE, OperatorCancelMessage.class);

    private SessionKeyMode sessionKeyMode;
    private int code;
    private ConnectionMode connectionMode;
    private Class<?> payloadClass;
    private boolean requiresAck;

    /**
     * The defaults are ConnectionMode.NONE, no payload class, SESSION_KEY and no acknowledgement;
     * the shorter constructors fill in whatever they omit from this same set.
     */
    MessageType(int code) {
        this(code, ConnectionMode.NONE, null, SessionKeyMode.SESSION_KEY, false);
    }

    /**
     * Scans values() in declaration order on every call and returns the first match. Since the
     * codes are distinct, at most one constant matches. The result is never null: an unmatched
     * code such as 1234 yields UNKNOW.
     */
    public static MessageType fromCode(int code) {
        for (MessageType cmd : values()) {
            if (code == cmd.code) {
                return cmd;
            }
        }
        return UNKNOW;
    }

    MessageType(int code, ConnectionMode connectionMode) {
        this(code, connectionMode, null, SessionKeyMode.SESSION_KEY, false);
    }

    MessageType(int code, ConnectionMode connectionMode, Class<?> payloadClass) {
        this(code, connectionMode, payloadClass, SessionKeyMode.SESSION_KEY, false);
    }

    /**
     * The loginkey parameter is passed on as the payload class.
     */
    MessageType(int code, ConnectionMode connectionMode, Class<?> loginkey, SessionKeyMode sessionKeyMode) {
        this(code, connectionMode, loginkey, sessionKeyMode, false);
    }

    /**
     * Every other constructor chains into this one, so all five fields are set here; the two
     * assignments at the top are then overwritten by the parameters.
     */
    MessageType(int code, ConnectionMode connectionMode, Class<?> payloadClass, SessionKeyMode sessionKeyMode, boolean requiresAck) {
        this.sessionKeyMode = SessionKeyMode.SESSION_KEY;
        this.requiresAck = false;
        this.code = code;
        this.connectionMode = connectionMode;
        this.payloadClass = payloadClass;
        this.sessionKeyMode = sessionKeyMode;
        this.requiresAck = requiresAck;
    }

    public SessionKeyMode getSessionKeyMode() {
        return sessionKeyMode;
    }

    public int getCode() {
        return code;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public Class<?> getPayloadClass() {
        return payloadClass;
    }

    public boolean isRequiresAck() {
        return requiresAck;
    }

    /**
     * LOOPER is given to UPDATE_STATE, UPDATE_LINEUP_STATE, their two acknowledgements and
     * AROUND_TRIP; the remaining constants use NONE, CONNECTION or INTERRUPT_CONNECTION.
     */
    public enum ConnectionMode {
        NONE,
        CONNECTION,
        MAINTAIN_CONNECTION,
        INTERRUPT_CONNECTION,
        LOOPER
    }
}
