/*
 * Binds the driver sync request and result types to the DRIVER_SYNC_V4 command name.
 */
package unnamed;

public class DriverSyncV4Task extends ApiRequest<DriverSyncRequest, DriverSyncResult> {
    @Override
    public String getApiName() {
        return RequestCommand.DRIVER_SYNC_V4.getName();
    }
}
