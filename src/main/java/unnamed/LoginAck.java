package unnamed;

import android.renderscript.Element;

/**
 * The server's answer to DRIVER_LOGIN: the result, the session key with its checksum, the
 * server time and the driver's profile.
 */
public class LoginAck {
    @FieldIndex(index = 0)
    public Result result;
    @FieldIndex(index = 1)
    public String message;
    @FieldIndex(index = 2)
    public byte[] sessionKey;
    @FieldIndex(index = 3)
    public int sessionKeyChecksum;
    @FieldIndex(index = 4)
    public long serverTimeSec;
    @FieldIndex(index = 5)
    public int companyId;
    @FieldIndex(index = 6)
    public String driverName;
    @FieldIndex(index = 7)
    public String companyName;
    @FieldIndex(index = 8)
    public String notice;
    @FieldIndex(index = 9)
    public String appUpdate;
    @FieldIndex(index = 10)
    public String firstName;
    @FieldIndex(index = 11)
    public int tripNo;
    @FieldIndex(index = 12)
    public float rating;
    @FieldIndex(index = 13)
    public long loginTime;
    @FieldIndex(index = 14)
    public String plate;
    @FieldIndex(index = 15)
    public int versionServer;
    @FieldIndex(index = 16)
    public String vehicleInfo;
    @FieldIndex(index = 17)
    public String walletInfo;
    @FieldIndex(index = 18)
    public String avatarUrl;
    @FieldIndex(index = 19)
    public int state;
    @FieldIndex(index = 20)
    public int serverAppType;
    @FieldIndex(index = 21)
    public String optionJson;
    @FieldIndex(index = 22)
    public float rateMark;
    // The driver's ids at the company and the type of the vehicle logged in with.
    @FieldIndex(index = 23)
    public int userId;
    @FieldIndex(index = 24)
    public int accountId;
    @FieldIndex(index = 25)
    public int vehicleType;
    // The number in the company's fleet of the vehicle logged in with.
    @FieldIndex(index = 26)
    public int vehicleId;

    /**
     * The key must be present and match the checksum sent with it.
     */
    public boolean isValidSessionKey() {
        return sessionKey != null && sessionKey.length > 0 && SessionCipher.checksum(sessionKey) == sessionKeyChecksum;
    }

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum Result {
        SUCCESS(R.string.login_result_success),
        FAIL(R.string.login_alert_false),
        WRONG_CODE(R.string.login_result_wrong_code),
        ACOUNT_DELETE(R.string.login_result_account_deleted),
        UPDATE_SW(R.string.login_require_update),
        SyncGatewayInfo(R.string.login_result_sync_gateway),
        WRONG_COMPANY(R.string.login_alert_wrong_company_id),
        REQUIRE_RELOGIN(R.string.login_result_require_relogin);

        private final int messageRes;

        Result(int messageRes) {
            this.messageRes = messageRes;
        }

        public int getMessageRes() {
            return messageRes;
        }
    }
}
