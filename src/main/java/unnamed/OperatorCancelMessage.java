package unnamed;

import android.renderscript.Element;

/**
 * OPERATOR_CANCEL: the trip was cancelled by the operator or the customer (role), with a title
 * and a reason to show.
 */
public class OperatorCancelMessage {
    @FieldIndex(index = 0)
    public String bookNumber;
    @FieldIndex(index = 1)
    public SenderRole role;
    @FieldIndex(index = 2)
    public String title;
    @FieldIndex(index = 3)
    public String reason;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum SenderRole {
        OPERATOR, CUSTOMER
    }
}
