/*
 * Keeps the app's settings in one private SharedPreferences file that init(Context) opens into the
 * static preferences field, and every other method reads or writes through that field. Call init
 * first: until then the field is null, and the accessors that use it throw, apart from
 * isAlwaysPlayAudio and isEnableMapTraffic, which return false. Writes go through an Editor with
 * apply (asynchronous) or commit (synchronous, returns success), or through the inherited
 * PreferenceHelper put and get helpers. Enums are stored as ints (ordinal or getValue), Language
 * as its code string, and DriverStats as an object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import unnamed.User.DriverStats;

public class AppPreferences extends PreferenceHelper {

    /**
     * Shared by every method and visible to subclasses; null until init runs, and replaced on each
     * later init call.
     */
    protected static SharedPreferences preferences;
    /**
     * Name of the preferences file; a different name would open a separate, empty file, so every
     * getter would fall back to its default.
     */
    private static final String PREFS_NAME_KEY = "PREFS_FAST_TAXI";
    /**
     * The key strings are what is persisted; changing one leaves the old value unreachable and the
     * matching getter returns its default.
     */
    private static final String ENABLE_MAP_TRAFFIC_KEY = "ENABLE_MAP_TRAFFIC";
    private static final String DENY_LOCATION_PERMISSION_KEY = "DenyLocationPermission";
    private static final String DRIVER_STOP_APP_TIME_KEY = "DRIVER_STOP_APP_TIME";
    private static final String APP_ID_KEY = "APP_ID";
    private static final String SEND_INSTALLED_APPS_KEY = "SEND_INSTALLED_APPS";
    private static final String DEVELOPER_KEY = "DEVELOPER";
    private static final String ADMIN_SYSTEM_TYPE_KEY = "ADMIN_SYSTEM_TYPE";
    private static final String LAST_ARTICLE_TIME_KEY = "LAST_ARTICLE_TIME";
    private static final String TOKEN_KEY_FIREBASE_KEY = "TOKEN_KEY_FIREBASE";
    private static final String LOG_FILE_NAME_KEY = "LOG_FILE_NAME";
    private static final String REGISTER_DEVICE_KEY = "REGISTER_DEVICE";
    protected static final String APP_VERSION_KEY = "APP_VERSION";
    private static final String LAST_LOAD_APP_TIME_KEY = "LAST_LOAD_APP_TIME";
    protected static final String APP_LIBS_VERSION_KEY = "APP_LIBS_VERSION";
    public static final String EVENT_STATE_KEY = "EVENT_STATE";
    private static final String LOCALE_RECORD_KEY = "LOCALE_RECORD";
    private static final String ALWAY_PLAY_AUDIO_KEY = "ALWAY_PLAY_AUDIO";
    public static final String HTTP_ADDRESS_KEY = "HTTP_ADDRESS";
    private static final String CLOCK_CONNECTION_KEY = "CLOCK_CONNECTION";
    protected static final String ENABLE_TEXT_TO_SPEECH_KEY = "ENABLE_TEXT_TO_SPEECH";
    private static final String FAR_CLIENT_BUSY_STATE_KEY = "FAR_CLIENT_BUSY_STATE";
    private static final String TCP_IP_KEY = "TCP_IP";
    private static final String ALLOW_NODE_CONFIG_KEY = "ALLOW_NODE_CONFIG";
    private static final String PATH_FILE_DOWNLOAD_KEY = "PATH_FILE_DOWNLOAD";
    private static final String REPORTING_MARK_KEY = "REPORTING_MARK";

    protected static final String ENABLE_BLACKBOX_KEY = "ENABLE_BLACKBOX";
    protected static final String ENABLE_AGPS_KEY = "ENABLE_AGPS";
    private static final String SCREEN_ROTATION_KEY = "SCREEN_ROTATION";
    private static final String KEEP_SCREEN_USER_KEY = "KEEP_SCREEN_USER";
    public static final String TRIP_STATUS_KEY = "TRIP_STATUS";
    public static final String INVITE_TIMES_KEY = "INVITE_TIMES";
    protected static final String THEME_USER_KEY = "THEME_USER";
    protected static final String UPDATE_LOCK_STATUS_KEY = "UPDATE_LOCK_STATUS";
    protected static final String BLUETOOTH_CONFIG_KEY = "BLUETOOTH_CONFIG";
    protected static final String BLACKBOX_CONNECTION_TYPE_KEY = "BLACKBOX_CONNECTION_TYPE";
    protected static final String FACTOR_XUNG_KEY = "FACTOR_XUNG";
    private static final String LOCATION_MODE_ACCEPTED_KEY = "LOCATION_MODE_ACCEPTED";
    private static final String LAST_TRIP_CHECK_TIME_KEY = "LAST_TRIP_CHECK_TIME";

    /**
     * Reads the stored DriverStats through the inherited getObject, passing a fresh DriverStats as
     * the default for when nothing is stored.
     */
    public static DriverStats getReportingMark() {
        return getObject(preferences, REPORTING_MARK_KEY, new DriverStats());
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so
     * getTripStatus sees the new value immediately.
     */
    public static void setTripStatus(int status) {
        Editor editor = getPreferences().edit();
        editor.putInt(TRIP_STATUS_KEY, status);
        editor.apply();
    }

    /**
     * Reads back the ordinal written by setKeepScreenUser and converts it with
     * ScreenMode.fromValue; when nothing is stored, 0 is passed.
     */
    public static ScreenMode getKeepScreenUser() {
        return ScreenMode.fromValue(getPreferences().getInt(KEEP_SCREEN_USER_KEY, 0));
    }

    public static void setUpdateLockStatus(int status) {
        Editor editor = getPreferences().edit();
        editor.putInt(UPDATE_LOCK_STATUS_KEY, status);
        editor.apply();
    }

    public static int getScreenRotation() {
        return getPreferences().getInt(SCREEN_ROTATION_KEY, 0);
    }

    /**
     * Returns the shared instance, which is null before init.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Reads the value written by setThemeUser (the theme's getValue, not its ordinal); 1 is used
     * when unset.
     */
    public static AppTheme getTheme() {
        return AppTheme.fromValue(preferences.getInt(THEME_USER_KEY, 1));
    }

    /**
     * Returns null until setFirebaseToken has stored a token.
     */
    public static String getFirebaseToken() {
        return preferences.getString(TOKEN_KEY_FIREBASE_KEY, null);
    }

    public static int getTripStatus() {
        return getPreferences().getInt(TRIP_STATUS_KEY, 0);
    }

    public static int getUpdateLockStatus() {
        return getPreferences().getInt(UPDATE_LOCK_STATUS_KEY, 0);
    }

    /**
     * Defaults to true when never set, unlike most flags here, which default to false.
     */
    public static boolean isAllowNodeConfig() {
        return getPreferences().getBoolean(ALLOW_NODE_CONFIG_KEY, true);
    }

    /**
     * Checks for a missing init so callers get false instead of an exception; after init with no
     * stored value the default is true, so the same call changes from false to true.
     */
    public static boolean isAlwaysPlayAudio() {
        if (getPreferences() == null) {
            return false;
        }
        return getPreferences().getBoolean(ALWAY_PLAY_AUDIO_KEY, true);
    }

    public static boolean isDenyLocationPermission() {
        return preferences.getBoolean(DENY_LOCATION_PERMISSION_KEY, false);
    }

    public static boolean isDeveloper() {
        return getPreferences().getBoolean(DEVELOPER_KEY, false);
    }

    /**
     * Cài đặt có sử dụng đọc dữ liệu AGPS hay không.
     *
     * @return Cài đặt về việc sử dụng đọc dữ liệu AGPS
     */
    public static boolean isEnableAgps() {
        return getPreferences().getBoolean(ENABLE_AGPS_KEY, false);
    }

    public static boolean isEnableBlackbox() {
        return getPreferences().getBoolean(ENABLE_BLACKBOX_KEY, false);
    }

    /**
     * Returns false both before init and when the flag was never set.
     */
    public static boolean isEnableMapTraffic() {
        if (getPreferences() == null) {
            return false;
        }

        return getPreferences().getBoolean(ENABLE_MAP_TRAFFIC_KEY, false);
    }

    public static boolean isEnableTextToSpeech() {
        return getPreferences().getBoolean(ENABLE_TEXT_TO_SPEECH_KEY, false);
    }

    public static boolean isRegisterDevice() {
        return getPreferences().getBoolean(REGISTER_DEVICE_KEY, false);
    }

    public static boolean isSendInstalledApps() {
        return getPreferences().getBoolean(SEND_INSTALLED_APPS_KEY, false);
    }

    /**
     * MODE_PRIVATE limits the file to this app; every accessor depends on this assignment having
     * run.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Delegates to the inherited remove and returns its result.
     */
    public static boolean removeKey(String key) {
        return remove(getPreferences(), key);
    }

    /**
     * After this, getReportingMark returns a fresh DriverStats default again.
     */
    public static void clearReportingMark() {
        removeKey(REPORTING_MARK_KEY);
    }

    /**
     * Stores the enum's ordinal, so reordering DeviceType constants changes what stored values
     * mean; a null type throws here.
     */
    public static void setAdminSystemType(DeviceType type) {
        putInt(preferences, ADMIN_SYSTEM_TYPE_KEY, type.ordinal());
    }

    public static void setAllowNodeConfig(boolean isAllow) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(ALLOW_NODE_CONFIG_KEY, isAllow);
        editor.apply();
    }

    public static void setAlwaysPlayAudio(boolean playAudio) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(ALWAY_PLAY_AUDIO_KEY, playAudio);
        editor.apply();
    }

    public static void setAppId(String appId) {
        putString(preferences, APP_ID_KEY, appId);
    }

    /**
     * commit writes synchronously and returns whether the write reached storage, which lets
     * callers check that the version was saved; setAppVersion works the same way.
     */
    public static boolean setAppLibsVersion(int version) {
        Editor editor = getPreferences().edit();
        editor.putInt(APP_LIBS_VERSION_KEY, version);
        return editor.commit();
    }

    public static boolean setAppVersion(int version) {
        Editor editor = getPreferences().edit();
        editor.putInt(APP_VERSION_KEY, version);
        return editor.commit();
    }

    public static void setClockConnection(int connection) {
        Editor editor = getPreferences().edit();
        editor.putInt(CLOCK_CONNECTION_KEY, connection);
        editor.apply();

    }

    public static void setDenyLocationPermission(boolean deny) {
        putBoolean(preferences, DENY_LOCATION_PERMISSION_KEY, deny);
    }

    public static void setDeveloper(boolean developer) {
        putBoolean(getPreferences(), DEVELOPER_KEY, developer);
    }

    public static void setPathFileDownload(String path) {
        putString(preferences, PATH_FILE_DOWNLOAD_KEY, path);
    }

    /**
     * Uses the inherited putLong; getDriverStopAppTime returns 0 when nothing is stored.
     */
    public static void setDriverStopAppTime(long time) {
        putLong(getPreferences(), DRIVER_STOP_APP_TIME_KEY, time);
    }

    /**
     * Cập nhật cài đặt có sử dụng đọc dữ liệu AGPS hay không.
     *
     * @param isEnableAgps Cập nhật cài đặt về việc sử dụng đọc dữ liệu AGPS
     */
    public static void setEnableAgps(boolean isEnableAgps) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(ENABLE_AGPS_KEY, isEnableAgps);
        editor.apply();
    }

    public static void setEnableBlackbox(boolean enableBlackbox) {
        putBoolean(getPreferences(), ENABLE_BLACKBOX_KEY, enableBlackbox);
    }

    /**
     * Reads the ordinal stored by setAdminSystemType, 0 when unset, and passes it to
     * CommonUtils2.fromOrdinal; the result is cast to DeviceType.
     */
    public static DeviceType getAdminSystemType() {
        return (DeviceType) CommonUtils2.fromOrdinal(DeviceType.class, preferences.getInt(ADMIN_SYSTEM_TYPE_KEY, 0));
    }

    public static void setEnableMapTraffic(boolean enably) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(ENABLE_MAP_TRAFFIC_KEY, enably);
        editor.apply();
    }

    public static String getAppId() {
        return preferences.getString(APP_ID_KEY, null);
    }

    /**
     * Uses commit rather than apply and returns whether the write succeeded.
     */
    public static boolean setEnableTextToSpeech(boolean enTTS) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(ENABLE_TEXT_TO_SPEECH_KEY, enTTS);
        return editor.commit();
    }

    /**
     * Defaults to 1 when unset, as getAppVersion does.
     */
    public static int getAppLibsVersion() {
        return getPreferences().getInt(APP_LIBS_VERSION_KEY, 1);
    }

    public static void setEventState(int state) {
        Editor editor = getPreferences().edit();
        editor.putInt(EVENT_STATE_KEY, state);
        editor.apply();
    }

    public static int getAppVersion() {
        return getPreferences().getInt(APP_VERSION_KEY, 1);
    }

    public static void setFactorXung(int xung) {
        Editor editor = getPreferences().edit();
        editor.putInt(FACTOR_XUNG_KEY, xung);
        editor.apply();
    }

    @Deprecated
    public static int getBlackboxConnectionType(Context context) {
        // The resource default is looked up on every call, even when the key is stored, because
        // Java evaluates the argument before getInt runs; the context is needed only for that
        // default.
        return getPreferences().getInt(BLACKBOX_CONNECTION_TYPE_KEY, context.getResources().getInteger(R.integer.BLACKBOX_CONNECTION_TYPE));
    }

    public static void setFarClientBusyState(int farClientBusyState) {
        Editor editor = getPreferences().edit();
        editor.putInt(FAR_CLIENT_BUSY_STATE_KEY, farClientBusyState);
        editor.apply();
    }

    @Deprecated
    public static BluetoothConfig getBluetoothConfig() {
        // A missing key or JSON that Gson rejects with JsonSyntaxException both yield a new
        // BluetoothConfig with default field values; a new Gson is built on each call.
        String json = preferences.getString(BLUETOOTH_CONFIG_KEY, null);
        if (json == null) {
            return new BluetoothConfig();
        }
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(json, BluetoothConfig.class);
        } catch (JsonSyntaxException e) {
            return new BluetoothConfig();
        }
    }

    public static void setInviteTimes(int inviteTimes) {
        Editor editor = getPreferences().edit();
        editor.putInt(INVITE_TIMES_KEY, inviteTimes);
        editor.apply();
    }

    public static int getClockConnection() {
        return getPreferences().getInt(CLOCK_CONNECTION_KEY, 0);
    }

    public static void setLastArticleTime(long time) {
        Editor editor = getPreferences().edit();
        editor.putLong(LAST_ARTICLE_TIME_KEY, time);
        editor.apply();
    }

    /**
     * Returns null when no path was stored.
     */
    public static String getPathFileDownload() {
        return preferences.getString(PATH_FILE_DOWNLOAD_KEY, null);
    }

    public static void setLastLoadAppTime(long time) {
        Editor editor = getPreferences().edit();
        editor.putLong(LAST_LOAD_APP_TIME_KEY, time);
        editor.apply();
    }

    public static long getDriverStopAppTime() {
        return getPreferences().getLong(DRIVER_STOP_APP_TIME_KEY, 0);
    }

    /**
     * Stores the language's code string; a null language throws here.
     */
    public static void setLocaleRecord(Language language) {
        Editor editor = getPreferences().edit();
        editor.putString(LOCALE_RECORD_KEY, language.getCode());
        editor.apply();
    }

    public static int getEventState() {
        return getPreferences().getInt(EVENT_STATE_KEY, 0);
    }

    public static void setLogFileName(String fileLogName) {
        Editor editor = getPreferences().edit();
        editor.putString(LOG_FILE_NAME_KEY, fileLogName);
        editor.apply();
    }

    public static int getFactorXung() {
        return getPreferences().getInt(FACTOR_XUNG_KEY, 0);
    }

    /**
     * Does not touch preferences; it only forwards the address to DebugUtils.sendToServer.
     */
    public static void postEvent(@NonNull ServerAddress serverAddress) {
        DebugUtils.sendToServer(serverAddress);
    }

    public static int getFarClientBusyState() {
        return getPreferences().getInt(FAR_CLIENT_BUSY_STATE_KEY, 0);
    }

    public static void setRegisterDevice(boolean register) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(REGISTER_DEVICE_KEY, register);
        editor.apply();
    }

    /**
     * Builds a new ConnectionConfig on every call; Integer.getInteger falls back to 21 when the
     * port property is missing or is not a parsable integer.
     */
    public static ConnectionConfig getLogServerConfig() {
        // The host and port are settings: the system properties server.ftp and server.ftp.port.
        return new ConnectionConfig(System.getProperty("server.ftp", "ftp.example"), Integer.getInteger("server.ftp.port", 21), "user", "PASSWORD_PLACEHOLDER");
    }

    /**
     * Stored through the inherited putObject and read back by getReportingMark.
     */
    public static void setReportingMark(DriverStats reportingMark) {
        putObject(preferences, REPORTING_MARK_KEY, reportingMark);
    }

    public static int getInviteTimes() {
        return getPreferences().getInt(INVITE_TIMES_KEY, 0);
    }

    /**
     * Stores the ordinal, which getKeepScreenUser passes to ScreenMode.fromValue.
     */
    public static void setKeepScreenUser(ScreenMode screenMode) {
        Editor editor = getPreferences().edit();
        editor.putInt(KEEP_SCREEN_USER_KEY, screenMode.ordinal());
        editor.apply();
    }

    public static long getLastArticleTime() {
        return getPreferences().getLong(LAST_ARTICLE_TIME_KEY, 0);
    }

    public static void setScreenRotation(int screenRotation) {
        Editor editor = getPreferences().edit();
        editor.putInt(SCREEN_ROTATION_KEY, screenRotation);
        editor.apply();
    }

    public static long getLastLoadAppTime() {
        return getPreferences().getLong(LAST_LOAD_APP_TIME_KEY, 0);
    }

    public static void setSendInstalledApps(boolean send) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(SEND_INSTALLED_APPS_KEY, send);
        editor.apply();
    }

    /**
     * Passes the stored code, or null when unset, to Language.fromString.
     */
    public static Language getLocaleRecord() {
        return Language.fromString(getPreferences().getString(LOCALE_RECORD_KEY, null));
    }

    /**
     * Stores getValue rather than the ordinal, matching what getTheme reads.
     */
    public static void setThemeUser(AppTheme themeMode) {
        Editor editor = preferences.edit();
        editor.putInt(THEME_USER_KEY, themeMode.getValue());
        editor.apply();
    }

    /**
     * Returns an empty string when unset, while getAppId and getPathFileDownload return null.
     */
    public static String getLogFileName() {
        return getPreferences().getString(LOG_FILE_NAME_KEY, "");
    }

    public static void setFirebaseToken(String token) {
        putString(preferences, TOKEN_KEY_FIREBASE_KEY, token);
    }

    /**
     * Whether the driver accepted a location mode other than high accuracy.
     */
    public static boolean isLocationModeAccepted() {
        return getPreferences().getBoolean(LOCATION_MODE_ACCEPTED_KEY, false);
    }

    public static void setLocationModeAccepted(boolean accepted) {
        putBoolean(getPreferences(), LOCATION_MODE_ACCEPTED_KEY, accepted);
    }

    public static void setLastTripCheckTime(long time) {
        putLong(getPreferences(), LAST_TRIP_CHECK_TIME_KEY, time);
    }

    /**
     * Drops the trip state kept from the last work session: trip status, event state and invite
     * count.
     */
    public static void clearWorkState() {
        // The three removals share one editor, so they are applied together; afterwards
        // getTripStatus, getEventState and getInviteTimes all return 0.
        Editor editor = getPreferences().edit();
        editor.remove(TRIP_STATUS_KEY);
        editor.remove(EVENT_STATE_KEY);
        editor.remove(INVITE_TIMES_KEY);
        editor.apply();
    }

    @Deprecated
    public static class BluetoothConfig {

        @SerializedName("isEnable")
        public boolean enabled;

        @SerializedName("name")
        public String name;

        @SerializedName("addressMAC")
        public String macAddress;

        @SerializedName("type")
        public int type;
    }
}
