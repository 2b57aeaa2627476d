package unnamed;

/**
 * Driver data sync: the driver's profile and the version of each stored section, so the server
 * sends only what changed.
 */
public class DriverSyncRequest {
    @FieldIndex(index = 0)
    public String nickname;
    @FieldIndex(index = 1)
    public String address;
    @FieldIndex(index = 2)
    public int profileVersion;
    @FieldIndex(index = 3)
    public String vehicleInfo;
    @FieldIndex(index = 4)
    public byte versionServer;
    @FieldIndex(index = 5)
    public int landmarkVersion;
    @FieldIndex(index = 6)
    public int commandVersion;
    @FieldIndex(index = 7)
    public int vehicleTypeVersion;
    @FieldIndex(index = 8)
    public int settingVersion;
    @FieldIndex(index = 9)
    public int customerVersion;
    @FieldIndex(index = 10)
    public int extraVersion;
    @FieldIndex(index = 11)
    public int quotationVersion;
    @FieldIndex(index = 12)
    public int feeTypeVersion;
    @FieldIndex(index = 13)
    public int serverVersion;
}
