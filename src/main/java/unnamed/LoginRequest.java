package unnamed;

/**
 * DRIVER_LOGIN: the driver's credentials, vehicle, company and device, answered by ACK_LOGIN.
 */
public class LoginRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public String deviceId;
    @FieldIndex(index = 1)
    public String vehiclePlate;
    @FieldIndex(index = 2)
    public String userName;
    @FieldIndex(index = 3)
    public String password;
    @FieldIndex(index = 4)
    public String companyCode;
    @FieldIndex(index = 5)
    public String companyName;
    @FieldIndex(index = 6)
    public boolean autoLogin;
    @FieldIndex(index = 7)
    public int appVersion;
    @FieldIndex(index = 8)
    public byte[] sessionKey;
    @FieldIndex(index = 9)
    public byte flavor;
    @FieldIndex(index = 10)
    public String osVersion;
    @FieldIndex(index = 11)
    public int companyId;
    @FieldIndex(index = 12)
    public int platform;

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_LOGIN;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_LOGIN;
    }
}
