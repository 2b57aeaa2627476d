package unnamed;

/**
 * Version check sent to CHECK_VERSION_SERVER. The response is delivered to the given callback.
 */
public class CheckVersionRequest extends BaseRequest<CheckVersionRequest.CheckVersionParams, CheckVersionRequest.CheckVersionResponse> {

  public CheckVersionRequest(ResponseCallback<CheckVersionResponse> callback2) {
    super(callback2);
  }

  @Override
  public RequestCommand getEndpoint() {
    return RequestCommand.CHECK_VERSION_SERVER;
  }

  public int execute(CheckVersionParams params) {
    return executeWithData(params);
  }


  /**
   * The index values set each field's position when serialized. Reordering or renumbering them
   * changes the bytes sent.
   */
  public static class CheckVersionParams {
    @FieldIndex(index = 0)
    public byte platform;
    @FieldIndex(index = 1)
    public byte channel;
    @FieldIndex(index = 2)
    public int versionCode;
    @FieldIndex(index = 3)
    public String deviceId;
    @FieldIndex(index = 4)
    public int screenWidth;
    @FieldIndex(index = 5)
    public int screenHeight;
  }


  /**
   * isNewVersion, statusCode, downloadLink and message are read back in index order 0 to 3.
   */
  public static class CheckVersionResponse {
    @FieldIndex(index = 0)
    public boolean isNewVersion;
    /**
     * @see CheckVersionStatus
     */
    @FieldIndex(index = 1)
    public int statusCode;
    @FieldIndex(index = 2)
    public String downloadLink;
    @FieldIndex(index = 3)
    public String message;
  }

  /**
   * @see CheckVersionResponse#statusCode
   */
  public enum CheckVersionStatus {
    /**
     * Trạng thái mặc định khi chưa nhận được response từ server
     */
    NONE,
    /**
     * Đã cập nhật ứng dụng
     */
    NOT_NEW_VERSION,

    /**
     * Chưa có đường dẫn
     */
    EMPTY_LINK,
    INVALIDATE_FILE,
    /**
     * Đường dẫn không sử dụng HTTP
     */
    INVALIDATE_LINK_HTTP,
    SUCCESS
  }
}
