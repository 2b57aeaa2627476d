package unnamed;

/**
 * Activates this device with a register key at REGISTER_DEVICE; the result names the company and
 * the driver the key belongs to.
 */
public class RegisterRequest extends ProgressRequest<RegisterRequest.DeviceInfo, RegisterRequest.RegisterResult> {
    @Override
    public String getApiName() {
        return RequestCommand.REGISTER_DEVICE.getName();
    }

    public static class DeviceInfo {
        @FieldIndex(index = 0)
        public String registerKey;
        @FieldIndex(index = 1)
        public String deviceId;
        @FieldIndex(index = 2)
        public String model;
        @FieldIndex(index = 3)
        public String manufacturer;
        @FieldIndex(index = 4)
        public String osVersion;
        @FieldIndex(index = 5)
        public String device;
        @FieldIndex(index = 6)
        public byte appType;
        @FieldIndex(index = 7)
        public String networkOperator;
    }

    public static class RegisterResult {
        @FieldIndex(index = 0)
        public boolean success;
        @FieldIndex(index = 1)
        public int companyId;
        @FieldIndex(index = 2)
        public String companyName;
        @FieldIndex(index = 3)
        public String companyCode;
        @FieldIndex(index = 4)
        public int driverId;
        @FieldIndex(index = 5)
        public String driverName;
        @FieldIndex(index = 6)
        public String xnCode;
    }
}
