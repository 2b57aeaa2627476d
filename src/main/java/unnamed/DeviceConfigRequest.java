package unnamed;

/**
 * Asks CHECK_DEVICE_CONFIG which system type the admin set for a driver code; 3 is Android Go.
 */
public class DeviceConfigRequest extends ProgressRequest<DeviceConfigRequest.DriverCodeRequest, DeviceConfigRequest.Result> {

    public DeviceConfigRequest() {
        failureFilter = result -> !result.data.success;
    }

    @Override
    public String getApiName() {
        return RequestCommand.CHECK_DEVICE_CONFIG.getName();
    }

    public static class DriverCodeRequest {
        @FieldIndex(index = 0)
        public String driverCode;

        public DriverCodeRequest(String driverCode) {
            this.driverCode = driverCode;
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
        @FieldIndex(index = 1)
        public int deviceType;
    }
}
