/*
 * Gives the driver sync domain its fixed name string, "DriverSyncDomain".
 */
package unnamed;

public class DriverSyncDomain extends BaseDomain<DriverSyncRequest, ServerConfig> {
    
    @Override
    public String getDomainName() {
        return "DriverSyncDomain";
    }
}
