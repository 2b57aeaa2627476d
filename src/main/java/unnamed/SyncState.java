package unnamed;

/**
 * The data versions the app last synced, one row of SyncDao. The first four have their own
 * columns; the param fields travel in its Params column.
 */
public class SyncState {
    public int vehicleTypeVersion;
    public int landmarkVersion;
    public int commandVersion;
    public int settingVersion;
    @SerializedField(isParamType = true, name = "regionVersion")
    public int regionVersion;
    @SerializedField(isParamType = true, name = "quotationVersion")
    public int quotationVersion;
    @SerializedField(isParamType = true, name = "customerVersion")
    public int customerVersion;
    @SerializedField(isParamType = true, name = "extraVersion")
    public int extraVersion;
    @SerializedField(isParamType = true, name = "feeTypeVersion")
    public int feeTypeVersion;
    @SerializedField(isParamType = true, name = "serverVersion")
    public int serverVersion;
}
