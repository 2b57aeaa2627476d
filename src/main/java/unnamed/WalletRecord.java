package unnamed;

/**
 * One wallet record of GET_WALLET_HISTORY. Times are server seconds; type and status are the
 * server's codes, read through getType and getStatus.
 */
public class WalletRecord {
    // Server code of a confirmed record.
    private static final int STATUS_CONFIRM = 1;

    @FieldIndex(index = 0)
    public long time;
    @FieldIndex(index = 1)
    public String code;
    @FieldIndex(index = 2)
    public int type;
    @FieldIndex(index = 3)
    public String typeName;
    @FieldIndex(index = 4)
    public double amount;
    @FieldIndex(index = 5)
    public double surplusMoney;
    @FieldIndex(index = 6)
    public String note;
    @FieldIndex(index = 7)
    public int status;
    @FieldIndex(index = 8)
    public String statusText;
    // QR image of a recharge record and the label used in its file name.
    @FieldIndex(index = 9)
    public String qrData;
    @FieldIndex(index = 10)
    public String qrExtra;

    public RecordType getType() {
        return RecordType.fromCode(type);
    }

    /**
     * Null for every status but CONFIRM, which lists show as not confirmed.
     */
    public RecordStatus getStatus() {
        return status == STATUS_CONFIRM ? RecordStatus.CONFIRM : null;
    }
}
