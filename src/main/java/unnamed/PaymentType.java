package unnamed;

/**
 * How a trip is paid; the ordinal is the type code of PaymentMethod.type and of a trip's
 * payment flag.
 */
public enum PaymentType {
    MONEY,
    QRPAY,
    VIETTEL_PAY,
    QRPAY_PROCESSING,
    MOCA
}
