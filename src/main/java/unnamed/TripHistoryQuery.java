package unnamed;

/**
 * One page of a driver's trips between fromTime and toTime.
 */
public class TripHistoryQuery {
    @FieldIndex(index = 0)
    public String vehicleInfo;
    @FieldIndex(index = 1)
    public int companyId;
    @FieldIndex(index = 2)
    public int userId;
    @FieldIndex(index = 3)
    public long fromTime;
    @FieldIndex(index = 4)
    public long toTime;
    @FieldIndex(index = 5)
    public int page = 1;

    public TripHistoryQuery(String vehicleInfo, int companyId, int userId) {
        this.vehicleInfo = vehicleInfo;
        this.companyId = companyId;
        this.userId = userId;
    }
}
