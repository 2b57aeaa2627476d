package unnamed;

import android.content.Context;
import android.os.Build;

import com.peltafen.base.net.NetBroadcastReceiver;

/**
 * Describes the app session a location log is sent from: app version, network type and Android
 * version, read at each call.
 */
public class SessionInfo {
    private final Context context;

    public SessionInfo(Context context) {
        this.context = context;
    }

    public String getInfo() {
        return UiUtils.getVersionName(context) + ";" + NetBroadcastReceiver.getNetworkType(context)
                + ";Android " + Build.VERSION.RELEASE;
    }
}
