package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Who asks the gateway for its config: app id, platform, company and developer flag.
 */
public class ClientInfo {
    @SerializedName("AppId")
    public String appId;
    @SerializedName("Platform")
    public Platform platform;
    @SerializedName("CompanyId")
    public int companyId;
    @SerializedName("IsDeveloper")
    public boolean isDeveloper;

    public ClientInfo(String appId, Platform platform, int companyId, boolean isDeveloper) {
        this.appId = appId;
        this.platform = platform;
        this.companyId = companyId;
        this.isDeveloper = isDeveloper;
    }
}
