package unnamed;

/**
 * Version check sent to CHECK_VERSION_SERVER. The response is delivered to the given callback.
 */
public class CheckVersionRequest extends AsyncRequest<CheckVersionRequest.CheckVersionParams, CheckVersionRequest.CheckVersionResponse> {

  public CheckVersionRequest(Callback2<CheckVersionResponse> callback2) {
    super(callback2);
  }

  @Override
  public RequestCommand getEndpoint() {
    return RequestCommand.CHECK_VERSION_SERVER;
  }


  /**
   * The index values set each field's position when serialized. Reordering or renumbering them
   * changes the bytes sent.
   */
  public static class CheckVersionParams {
    @ProtocolField(index = 0)
    public byte platform;
    @ProtocolField(index = 1)
    public byte channel;
    @ProtocolField(index = 2)
    public int versionCode;
    @ProtocolField(index = 3)
    public String deviceId;
    @ProtocolField(index = 4)
    public int screenWidth;
    @ProtocolField(index = 5)
    public int screenHeight;
  }


  /**
   * isNewVersion, statusCode, downloadLink and message are read back in index order 0 to 3.
   */
  public static class CheckVersionResponse {
    @ProtocolField(index = 0)
    public boolean isNewVersion;
    /**
     * @see CheckVersionStatus
     */
    @ProtocolField(index = 1)
    public int statusCode;
    @ProtocolField(index = 2)
    public String downloadLink;
    @ProtocolField(index = 3)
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
