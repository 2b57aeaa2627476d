/*
 * Holds one driver's session and profile: login fields, the vehicle, a bit set of state flags,
 * cached driver stats and options kept as JSON. applyProfile copies a login answer into these
 * fields. It rebuilds the profile and wallet, updates the server version (which also sets
 * ByteSerializer's mode) and saves the stats' rate mark back to AppPreferences. Options are parsed
 * from optionJson on first request and then cached. showAvatar chooses between the cached bitmap,
 * a default icon and loading avatarUrl through Universal Image Loader, keeping the loaded bitmap
 * for later calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.peltafen.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class User {
    public long sessionId = 0;
    @SerializedField(isParamType = true, name = "firstName")
    public String firstName = "";
    public String lastName = "";
    @SerializedField(isParamType = true, name = "avatarUrl")
    public String avatarUrl = "";
    public String email = "";
    public boolean active = false;
    public long lastSeen;
    @SerializedField(isParamType = true, name = "serverAppType")
    public int serverAppType;
    public Bitmap avatarBitmap;
    public String address = "";
    public String nickname = "";
    public String language = "";
    @SerializedField(isParamType = true, name = "vehicleInfo")
    public String vehicleInfo;
    @SerializedField(isParamType = true, name = "tripNo")
    public int tripNo = 0;
    @SerializedField(isParamType = true, name = "rating")
    public float rating;
    public boolean flagged;
    public String phone;
    public long lastUpdate;
    @SerializedField(isParamType = true, name = "plate")
    public String plate;
    // Set by the login's answer: the server accepted this driver.
    @SerializedField(isParamType = true, name = "verified")
    public boolean verified;
    @SerializedField(isParamType = true, name = "timeOffset")
    public long timeOffset;

    @SerializedField(isParamType = true, name = "isRecvCity")
    public boolean isRecvCity;
    public boolean muted = false;

    @SerializedField(isParamType = true, name = "versionServer")
    private int versionServer;

    @SerializedField(isParamType = true, name = "blackboxBookId")
    public int blackboxBookId;

    @SerializedField(isParamType = true, name = "state")
    public int state;

    private boolean available = true;

    public OnlineStatus status = OnlineStatus.ONLINE;
    /**
     * Loaded from AppPreferences by the constructor and written back there by applyProfile.
     */
    private DriverStats stats;
    private UserOptions cachedOptions;

    @SerializedField(isParamType = true, name = "optionJson")
    private String optionJson;

    @SerializedField(isParamType = true, name = "profile")
    public Company profile;
    @SerializedField(isParamType = true, name = "wallet")
    public Wallet wallet;

    // Row of StatusTable: 0 when none is stored, -1 when the insert failed.
    public long id;
    public String userName;
    public String password;
    public String vehiclePlate;
    public boolean firstLogin;
    private byte[] sessionKey;
    public CompanyInfo companyInfo;
    public VehicleType vehicleType;
    // set once the server acknowledged the driver's logout
    public boolean logoutPending;
    // This device's id (UiUtils.getDeviceId), set by the main screen.
    public String deviceId;
    // The vehicle's number in the company's fleet, from the login's answer.
    @SerializedField(isParamType = true, name = "vehicleId")
    public int vehicleId;

    @SerializedField(isParamType = true, name = "pendingReady")
    public boolean pendingReady;

    @SerializedField(isParamType = true, name = "nodeJoined")
    public boolean nodeJoined;
    // 1 once the node panel was dropped
    public int nodeStatus;

    public User() {
        stats = AppPreferences.getReportingMark();
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setNodeStatus(int nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public DriverStats getStats() {
        return stats;
    }

    /**
     * Parses optionJson with Gson on the first call and caches the result. Any parse exception is
     * swallowed, and a null result, such as from a null optionJson, becomes an empty UserOptions,
     * so the return is never null. Once cached, later calls return it without reading optionJson
     * again, even after applyProfile replaces it.
     */
    public UserOptions getOptions() {
        if (cachedOptions != null) {
            return cachedOptions;
        }

        try {
            Gson gson = new GsonBuilder().create();
            cachedOptions = gson.fromJson(optionJson, UserOptions.class);
        } catch (Exception e) {
            // ignored
        }

        if (cachedOptions == null) {
            cachedOptions = new UserOptions();
        }

        return cachedOptions;
    }

    /**
     * Options decoded from optionJson; vtp is read from the JSON key VTP.
     */
    public static class UserOptions {
        @SerializedName("VTP")
        public String vtp;
    }

    /**
     * Copies a login answer into this user. profile.userName is taken from this.userName, so that
     * field must be set before the call. profile and wallet are new objects on each call,
     * replacing any earlier ones.
     */
    public void applyProfile(LoginAck ack) {
        this.firstName = ack.firstName;
        this.tripNo = ack.tripNo;
        this.rating = ack.rating;
        // Scales loginTime by 1000 and subtracts the stored server time delta: a loginTime of 100
        // with a delta of 2000 gives 98000.
        this.timeOffset = (ack.loginTime * 1000L) - SessionPrefs.getServerTimeDelta();
        this.plate = ack.plate;
        // Goes through the setter so that ByteSerializer's mode follows the server version from
        // the answer.
        setVersionServer(ack.versionServer);

        this.profile = new Company();
        this.profile.id = ack.companyId;
        this.profile.companyId = ack.companyId;
        this.profile.userId = ack.userId;
        this.profile.accountId = ack.accountId;
        this.profile.userName = userName;
        this.profile.name = ack.driverName;
        this.profile.vehicleType = ack.vehicleType;
        this.verified = ack.result == LoginAck.Result.SUCCESS;
        this.vehicleInfo = ack.vehicleInfo;
        this.vehicleId = ack.vehicleId;
        this.wallet = new Wallet(ack.walletInfo);
        this.avatarUrl = ack.avatarUrl;
        this.state = ack.state;
        this.serverAppType = ack.serverAppType;
        this.optionJson = ack.optionJson;

        // Update stats
        this.stats.rateMark = ack.rateMark;
        // Persists the updated stats so that a User built later by the constructor reads the new
        // rate mark.
        AppPreferences.setReportingMark(stats);
    }

    public OnlineStatus getStatus() {
        return status;
    }

    public boolean isOffline() {
        return status == OnlineStatus.OFFLINE;
    }

    public boolean isOnline() {
        return status == OnlineStatus.ONLINE;
    }

    /**
     * A sessionId of 0, the initial value, means there is no session.
     */
    public boolean hasSession() {
        return sessionId != 0;
    }

    public void setActive(boolean newActive) {
        this.active = newActive;
    }

    public void setStatus(OnlineStatus status) {
        this.status = status;
    }

    public void setAvailable(boolean newAvailable) {
        available = newAvailable;
    }

    public boolean isAvailable() {
        return available;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getVersionServer() {
        // An unset version of 0 is reported as 5; any other value, including a negative one, is
        // returned as stored.
        return versionServer == 0 ? 5 : versionServer;
    }

    public void setVersionServer(int versionServer) {
        this.versionServer = versionServer;
        ByteSerializer.setMode(versionServer);
    }

    /**
     * Flags are bits of state, the same field applyProfile fills from the login answer, so a later
     * applyProfile overwrites flags added here.
     */
    public void addFlag(@Flag int flag) {
        state = BitOps.setFlag(state, flag);
    }

    public void removeFlag(@Flag int flag) {
        state = BitOps.clearFlag(state, flag);
    }

    /**
     * A null view is logged and ignored. A bitmap from an earlier load is used first. With no
     * bitmap and an empty or null avatarUrl, the default user icon is shown; otherwise the image
     * is fetched from avatarUrl.
     */
    public void showAvatar(Context context, final RoundedImageView roundedImageView) {
        if (roundedImageView == null) {
            Log.d("User", "showAvatar: RoundedImageView is null");
            return;
        }

        if (this.avatarBitmap != null) {
            roundedImageView.setImageBitmap(avatarBitmap);
        } else if (TextUtils.isEmpty(avatarUrl)) {
            roundedImageView.setImageResource(R.drawable.ic_user_menu);
        } else {
            // Initialises the shared ImageLoader with a default configuration on every call,
            // before displaying.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(avatarUrl, roundedImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadImage) {
                    // Keeps the loaded bitmap so that the next showAvatar call uses it without
                    // loading again.
                    avatarBitmap = loadImage;
                    Log.e("", "onLoadingComplete = " + avatarBitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure and cancellation both fall back to the default user icon.
                    roundedImageView.setImageResource(R.drawable.ic_user_menu);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    roundedImageView.setImageResource(R.drawable.ic_user_menu);
                }
            });
        }
    }

    public boolean hasFlag(@Flag int flag) {
        return BitOps.hasFlag(state, flag);
    }

    public static final int FLAG_BIT_1 = 0x01;
    public static final int FLAG_BIT_2 = 0x02;
    public static final int FLAG_BIT_3 = 0x04;
    public static final int FLAG_BIT_4 = 0x08;

    public static final int FLAG_BIT_5 = 0x10;
    public static final int FLAG_BIT_6 = 0x20;
    public static final int FLAG_BIT_7 = 0x40;
    public static final int FLAG_BIT_8 = 0x80;

    /**
     * Privileged means bit 0x01 of state is set; sorting checks 0x04 and the around-trip display
     * checks 0x02.
     */
    public boolean isPrivileged() {
        return hasFlag(FLAG_BIT_1);
    }

    public boolean isSortEnabled() {
        return hasFlag(FLAG_BIT_3);
    }

    public boolean canShowAroundTrip() {
        return hasFlag(FLAG_BIT_2);
    }

    /**
     * Retained only in source; marks the int parameters of the flag methods.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {
    }

    public interface UserProvider {
        User getSession();
    }

    /**
     * Stats stored through AppPreferences. score has no SerializedName, so Gson maps it by its
     * field name.
     */
    public static class DriverStats {
        public int score;

        @SerializedName("completeTrips")
        public int completeTrips;

        @SerializedName("rank")
        public int rank;

        @SerializedName("onlineTime")
        public int onlineTime;

        @SerializedName("cancelTrips")
        public int cancelTrips;

        @SerializedName("rateMark")
        public float rateMark;
    }
}
