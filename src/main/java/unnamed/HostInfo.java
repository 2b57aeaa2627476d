package unnamed;

/**
 * One server address set, a row of HostDao.
 */
public class HostInfo {
    public long id;
    public HostType type;
    public int companyId;
    public String companyName;
    public String tcpDomain;
    public int tcpPort;
    public String httpDomain;
    public String webDomain;
    public String primaryColor;
    public String secondColor;
    public String appName;
    /**
     * Kept in the Params column.
     */
    @SerializedField(isParamType = true, name = "ServerUrl")
    public String serverUrl;
}
