package unnamed;

/**
 * Query of GET_WALLET_HISTORY: the driver's records between two server times, in seconds, one page
 * at a time.
 */
public class WalletSearchRequest {
    @FieldIndex(index = 0)
    public int accountId;
    @FieldIndex(index = 1)
    public String vehicleInfo;
    @FieldIndex(index = 2)
    public long startTime;
    @FieldIndex(index = 3)
    public long endTime;
    @FieldIndex(index = 4)
    public int page = 1;

    public WalletSearchRequest(int accountId, String vehicleInfo) {
        this.accountId = accountId;
        this.vehicleInfo = vehicleInfo;
    }
}
