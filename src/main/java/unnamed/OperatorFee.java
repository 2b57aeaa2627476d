package unnamed;

/**
 * One monthly operator fee of the company. Times are server seconds; paymentType is a key of
 * OperatorFeeActivity.getPaymentTypeResources.
 */
public class OperatorFee {
    @FieldIndex(index = 0)
    public String name;
    @FieldIndex(index = 1)
    public String description;
    @FieldIndex(index = 2)
    public long monthTime;
    @FieldIndex(index = 3)
    public float price;
    @FieldIndex(index = 4)
    public boolean paid;
    @FieldIndex(index = 5)
    public int paymentType;
    @FieldIndex(index = 6)
    public long paymentTime;
    @FieldIndex(index = 7)
    public float realPrice;
    // Address of the QR image to pay the fee with.
    @FieldIndex(index = 8)
    public String qrCodeUrl;
}
