package unnamed;

import android.renderscript.Element;

/**
 * OPERATOR_CONFIRM_DONE: how the operator closed the trip.
 */
public class OperatorConfirmDoneMessage {
    @FieldIndex(index = 0)
    public StatusCode status;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum StatusCode {
        DONE, MISS_CAR, CUSTOMER_CANCEL
    }
}
