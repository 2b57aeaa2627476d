package unnamed;

/**
 * Binds BaseRequest to the DRIVER_SYNC command, with DriverSyncRequest in and DriverSyncResult
 * out.
 */
public class DriverSyncTask extends BaseRequest<DriverSyncRequest, DriverSyncResult> {

    public DriverSyncTask(ResponseCallback<DriverSyncResult> callback2) {
        super(callback2);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.DRIVER_SYNC;
    }

}
