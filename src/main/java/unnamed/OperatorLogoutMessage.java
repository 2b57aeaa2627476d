package unnamed;

/**
 * OPERATOR_LOGOUT: the operator logged the driver out, with the text to show.
 */
public class OperatorLogoutMessage {
    @FieldIndex(index = 0)
    public String message;
}
