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

    /**
     * Settings of the running app; serverUrl comes from the host config fetched at start.
     */
    public static final Config config = new Config();

    /**
     * Package name of the running app, recorded by the launcher activity.
     */
    public static String currentPackageName;

    public static void setPackageName(String name) {
        currentPackageName = name;
    }

    public static class Config {
        public String serverUrl;
    }
}
