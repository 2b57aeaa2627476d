package unnamed;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    /**
     * The JSON key is spelled "pakageName". Changing it stops Gson from filling this field from
     * existing data.
     */
    @SerializedName("pakageName")
    public String packageName;
    @SerializedName("appName")
    public String appName;
}
