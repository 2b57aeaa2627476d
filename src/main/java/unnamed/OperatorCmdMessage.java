package unnamed;

/**
 * OPERATOR_CMD: a command from the operator for the driver's trip. commandId is a row of the
 * command table; enabled switches a command's option; customerInfo and result come with the
 * commands that carry them.
 */
public class OperatorCmdMessage {
    @FieldIndex(index = 0)
    public String bookNumber;
    @FieldIndex(index = 1)
    public int commandId;
    @FieldIndex(index = 2)
    public boolean enabled;
    @FieldIndex(index = 3)
    public CustomerInfo customerInfo;
    @FieldIndex(index = 4)
    public Result result;

    /**
     * A command without a customer arrives with an empty name.
     */
    public boolean hasCustomerInfo() {
        return customerInfo != null && customerInfo.name != null && !customerInfo.name.isEmpty();
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public Result getResult() {
        return result;
    }

    public static class CustomerInfo {
        @FieldIndex(index = 0)
        public String name;
    }

    /**
     * The amount the operator confirmed for the payment.
     */
    public static class Result {
        @FieldIndex(index = 0)
        public long value;
    }
}
