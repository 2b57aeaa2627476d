/*
 * JSON request named "DriverOpSystem" that sends a driver code under the key "DriverCode" and
 * reads back an integer "OperateSystem".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class DriverOpSystemRequest extends JsonRequest<DriverOpSystemRequest.DriverCodeRequest, DriverOpSystemRequest.OperateSystemInfo> {

  @Override
  public String getName() {
    return "DriverOpSystem";
  }

  public static class DriverCodeRequest {
    @SerializedName("DriverCode")
    public String driverCode;

    public DriverCodeRequest(String driverCode) {
      this.driverCode = driverCode;
    }
  }

  public class OperateSystemInfo {
    @SerializedName("OperateSystem")
    public int operateSystem;

  }
}
