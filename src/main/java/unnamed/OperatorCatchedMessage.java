package unnamed;

/**
 * OPERATOR_CATCHED: the operator marks the passenger of this trip as picked up.
 */
public class OperatorCatchedMessage {
    @FieldIndex(index = 0)
    public String bookNumber;
}
