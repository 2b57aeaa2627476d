package unnamed;

import com.google.gson.annotations.SerializedName;

public class LocationConfig {

    /**
     * Gson runs the implicit no-argument constructor, so these initial values apply when the JSON
     * omits a key.
     */
    @SerializedName("updateTimer")
    public int updateTimer = 3000;

    // vị trí người dùng có accuracy > maxAccuracy thì tọa độ vị trí
    // không chính xác
    @SerializedName("maxAccuracy")
    public int maxAccuracy = 2000;

    @SerializedName("maxAllowVelocity")
    public int maxAllowVelocity = 40;

    @SerializedName("maxTimeForGetLocation")
    public int maxTimeForGetLocation = 30000;

    @SerializedName("isSentLog")
    public boolean isSentLog = true;

    // dùng để kiểm soát việc sử dụng elapsedRealTimeNano
    @SerializedName("isElapsedRealtime")
    public boolean isElapsedRealtime = true;

    // kiểm soát lỗi lostgps
    @SerializedName("isLostGps")
    public boolean isLostGps = true;

    @SerializedName("timeLostGps")
    public long timeLostGps = 30;


    /**
     * Copies six fields only. isLostGps and timeLostGps keep their current values, and a null
     * config throws NullPointerException.
     */
    public void copyFrom(LocationConfig config){
        updateTimer = config.updateTimer;
        maxAccuracy = config.maxAccuracy;
        maxAllowVelocity = config.maxAllowVelocity;
        maxTimeForGetLocation = config.maxTimeForGetLocation;
        isSentLog = config.isSentLog;
        isElapsedRealtime = config.isElapsedRealtime;
    }

}
