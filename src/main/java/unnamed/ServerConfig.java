/*
 * Gson-mapped server settings. Each public field is read from the JSON key named in its
 * SerializedName annotation, so the Java name can change without changing the wire name. Keys
 * absent from the JSON leave null strings and zero ints.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ServerConfig {
    @SerializedName("Gateway1Domain")
    public String gateway1Domain;
    @SerializedName("Gateway2Domain")
    public String gateway2Domain;
    @SerializedName("CompanyId")
    public int companyId;
    @SerializedName("CompanyName")
    public String companyName;
    @SerializedName("PrimaryColor")
    public String primaryColor;
    @SerializedName("SecondColor")
    public String secondColor;
    @SerializedName("HttpDomain")
    public String httpDomain;
    @SerializedName("WebDomain")
    public String webDomain;
    @SerializedName("TcpDomain")
    public String tcpDomain;
    @SerializedName("TcpPort")
    public int tcpPort;
}
