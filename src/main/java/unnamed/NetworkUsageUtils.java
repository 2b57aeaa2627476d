/*
 * Reports bytes received and sent for the device, for mobile and Wi-Fi, and for a single app uid,
 * and checks the usage-access permission. Counts come from two sources: TrafficStats counters
 * since boot, or NetworkStatsManager summaries over a start/end time window (API 23+). Mobile
 * window queries get their subscriber id from getSubscriberId, while Wi-Fi queries pass an empty
 * one. getDataUsageForApp picks the source from BleSupport.isSupported() and its flag and converts
 * bytes to megabytes. Failures are logged and turned into -1, 0 or an empty id instead of being
 * thrown.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;

public class NetworkUsageUtils {

    /**
     * Returns false only when BleSupport.isSupported() is true, pCallApi is true and
     * hasUsageAccess fails. In that case it first shows a non-cancelable dialog whose button opens
     * the usage-access settings; in every other case it returns true without a dialog.
     */
    public static boolean checkUsagePermission(BaseActivity pActivity, boolean pCallApi) {
        if (BleSupport.isSupported()) {
            if (pCallApi) {
                if (!hasUsageAccess(pActivity)) {
                    new ConfirmDialog.Builder()
                            .setTitle(R.string.main_alert_read_history_network_permission)
                            .setButtonText(R.string.btn_setting)
                            .setOnConfirm((vA) -> UiUtils.openUsageAccessSettings(pActivity))
                            .setCancelable(false)
                            .show(pActivity);

                    return false;
                }
            }
        }
        return true;
    }

    @TargetApi(23)
    public static long getMobileRxBytesBySubscriber(NetworkStatsManager pNetManager, String pSubscriberId, long pStartTime, long pEndTime) {
        try {
            // querySummaryForDevice returns one bucket that sums every uid over the window. -1 on
            // RemoteException lets callers tell a failure apart from zero traffic.
            NetworkStats.Bucket vBucket = pNetManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, pSubscriberId, pStartTime, pEndTime);
            return vBucket.getRxBytes();
        } catch (RemoteException e) {
            return -1;
        }
    }

    @TargetApi(23)
    public static long getMobileRxBytes(Context pContext, NetworkStatsManager pNetManager, long pStartTime, long pEndTime) {
        // Passing 0 makes getSubscriberId read the default subscriber id from TelephonyManager; it
        // is an empty string when that read throws.
        String vSubId = getSubscriberId(pContext, 0);
        return getMobileRxBytesBySubscriber(pNetManager, vSubId, pStartTime, pEndTime);
    }

    public static long getMobileRxBytesSinceBoot() {
        return TrafficStats.getMobileRxBytes();
    }

    public static long getTotalRxBytesSinceBoot() {
        return TrafficStats.getTotalRxBytes();
    }

    @TargetApi(23)
    public static long getWifiRxBytes(NetworkStatsManager pNetManager, long pStartTime, long pEndTime) {
        try {
            // Wi-Fi summaries take no subscriber, so an empty id is passed.
            NetworkStats.Bucket vBucket = pNetManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", pStartTime, pEndTime);
            return vBucket.getRxBytes();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static long getWifiRxBytesSinceBoot() {
        // Wi-Fi is derived as total minus mobile, so it includes any non-mobile interface: with a
        // total of 5000 and mobile at 1200 the result is 3800.
        return (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
    }

    @TargetApi(23)
    public static long getMobileTxBytesBySubscriber(NetworkStatsManager pNetManager, String pSubscriberId, long pStartTime, long pEndTime) {
        try {
            NetworkStats.Bucket vBucket = pNetManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, pSubscriberId, pStartTime, pEndTime);
            // Same query as the received variant, but the bucket's sent byte count is returned.
            return vBucket.getTxBytes();
        } catch (RemoteException e) {
            return -1;
        }
    }

    @TargetApi(23)
    public static long getMobileTxBytes(Context pContext, NetworkStatsManager pNetManager, long pStartTime, long pEndTime) {
        String vSubId = getSubscriberId(pContext, 0);
        return getMobileTxBytesBySubscriber(pNetManager, vSubId, pStartTime, pEndTime);
    }

    public static long getMobileTxBytesSinceBoot() {
        return TrafficStats.getMobileTxBytes();
    }

    public static long getTotalTxBytesSinceBoot() {
        return TrafficStats.getTotalTxBytes();
    }

    @TargetApi(23)
    public static long getWifiTxBytes(NetworkStatsManager pNetManager, long pStartTime, long pEndTime) {
        try {
            // Same query as getWifiRxBytes, but the sent byte count is returned; -1 on
            // RemoteException.
            NetworkStats.Bucket vBucket = pNetManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", pStartTime, pEndTime);
            return vBucket.getTxBytes();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static long getWifiTxBytesSinceBoot() {
        // Sent-side counterpart of getWifiRxBytesSinceBoot: total sent minus mobile sent.
        return (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());
    }

    /**
     * The first value is the app's sent megabytes. The second is the device's mobile sent
     * megabytes on the since-boot path, or -1 on the windowed path. The windowed path covers
     * AppPreferences.getLastLoadAppTime() up to now and queries mobile traffic only. Both branches
     * count sent bytes only.
     */
    public static Pair<Float, Float> getDataUsageForApp(BaseActivity pActivity, boolean pCallApi) {
        float vAppUsage, vMobileUsage;
        // getPackageUid returns -1 when the package is not found, and that uid is then used in the
        // lookups below.
        int vPackageUid = getPackageUid(pActivity, pActivity.getPackageName());
        if (BleSupport.isSupported() && pCallApi) {
            final NetworkStatsManager vNetworkStatsManager = (NetworkStatsManager) pActivity.getSystemService(Context.NETWORK_STATS_SERVICE);
            vAppUsage = CommonUtils2.bytesToMegabytes(
                    getUidTxBytes(pActivity, vNetworkStatsManager, vPackageUid, AppPreferences.getLastLoadAppTime(), System.currentTimeMillis()));

            return new Pair<>(vAppUsage, -1f);

        } else {
            vAppUsage = CommonUtils2.bytesToMegabytes(getUidTxBytesSinceBoot(vPackageUid));
            vMobileUsage = CommonUtils2.bytesToMegabytes(getMobileTxBytesSinceBoot());

            return new Pair<>(vAppUsage, vMobileUsage);
        }
    }

    /**
     * Reads the uid from the package's ApplicationInfo; returns -1 and logs when the name is not
     * installed.
     */
    public static int getPackageUid(Context pCtx, String pPkgName) {
        PackageManager vPkgMng = pCtx.getPackageManager();
        int vUid;
        try {
            vUid = vPkgMng.getPackageInfo(pPkgName, PackageManager.GET_META_DATA).applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException pE) {
            vUid = -1;
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - getPackageUid Không tìm thấy package: " + pE.getMessage());
        }
        return vUid;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent createUsageAccessIntent() {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    /**
     * Only subscribeId 0 triggers a lookup; any other value returns an empty string. Exceptions
     * from the lookup, such as a missing permission, are logged and the empty string is kept.
     */
    public static String getSubscriberId(Context context, int subscribeId) {
        String subscriberId = "";

        if (subscribeId == 0) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = telephonyManager.getSubscriberId();
            }catch (Exception e){
                LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - " + e.getMessage());
            }

        }

        return subscriberId;
    }

    @TargetApi(23)
    public static long getUidRxBytesBySubscriber(NetworkStatsManager pNetManager, String pSubscriberId, int pPackageUid, long pStartTime, long pEndTime) {
        // Sums the received bytes of every bucket whose uid matches pPackageUid. On
        // RemoteException it returns whatever was summed so far, which is 0 if the failure came
        // from the query itself, rather than -1 as the device-level methods do.
        long vUidBytes = 0;
        NetworkStats vNetworkStatsHistory = null;
        try {
            vNetworkStatsHistory = pNetManager.querySummary(ConnectivityManager.TYPE_MOBILE, pSubscriberId, pStartTime, pEndTime);
            do {
                NetworkStats.Bucket vBucket = new NetworkStats.Bucket();
                // The do-while reads one bucket before the first hasNextBucket check, then keeps
                // reading until none are left.
                vNetworkStatsHistory.getNextBucket(vBucket);
                int vUid = vBucket.getUid();
                if (vUid == pPackageUid) {
                    vUidBytes += vBucket.getRxBytes();
                }
            } while (vNetworkStatsHistory.hasNextBucket());
        } catch (RemoteException e) {
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - " + e.getMessage());
        } finally {
            if (vNetworkStatsHistory != null) {
                // Closing in finally releases the NetworkStats whether or not the loop threw.
                vNetworkStatsHistory.close();
            }
        }
        return vUidBytes;
    }

    @TargetApi(23)
    public static long getUidRxBytes(Context pContext, NetworkStatsManager pNetManager, int pPackageUid, long pStartTime, long pEndTime) {
        // Uses the default subscriber id, as getMobileRxBytes does.
        String vSubscriberId = getSubscriberId(pContext, 0);
        return getUidRxBytesBySubscriber(pNetManager, vSubscriberId, pPackageUid, pStartTime, pEndTime);
    }

    public static long getUidRxBytesSinceBoot(int pPackageUid) {
        return TrafficStats.getUidRxBytes(pPackageUid);
    }

    /**
     * Same per-uid summing as getUidRxBytesBySubscriber, but over Wi-Fi with an empty subscriber
     * id.
     */
    @TargetApi(23)
    public static long getWifiUidRxBytes(NetworkStatsManager pNetManager, int pPackageUid, long pStartTime, long pEndTime) {
        long vUidBytes = 0;
        NetworkStats vNetworkStatsHistory = null;
        try {
            vNetworkStatsHistory = pNetManager.querySummary(ConnectivityManager.TYPE_WIFI, "", pStartTime, pEndTime);
            do {
                NetworkStats.Bucket vBucket = new NetworkStats.Bucket();
                vNetworkStatsHistory.getNextBucket(vBucket);
                int vUid = vBucket.getUid();
                if (vUid == pPackageUid) {
                    vUidBytes += vBucket.getRxBytes();
                }
            } while (vNetworkStatsHistory.hasNextBucket());
        } catch (RemoteException e) {
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - " + e.getMessage());
        } finally {
            if (vNetworkStatsHistory != null) {
                vNetworkStatsHistory.close();
            }
        }
        return vUidBytes;
    }

    /**
     * Same loop as getUidRxBytesBySubscriber, but it adds sent bytes; it returns 0 or a partial
     * sum on RemoteException.
     */
    @TargetApi(23)
    public static long getUidTxBytesBySubscriber(NetworkStatsManager pNetManager, String pSubscriberId, int pPackageUid, long pStartTime, long pEndTime) {
        long vUidBytes = 0;
        NetworkStats vNetworkStatsHistory = null;
        try {
            vNetworkStatsHistory = pNetManager.querySummary(ConnectivityManager.TYPE_MOBILE, pSubscriberId, pStartTime, pEndTime);
            do {
                NetworkStats.Bucket vBucket = new NetworkStats.Bucket();
                vNetworkStatsHistory.getNextBucket(vBucket);
                int vUid = vBucket.getUid();
                if (vUid == pPackageUid) {
                    vUidBytes += vBucket.getTxBytes();
                }
            } while (vNetworkStatsHistory.hasNextBucket());
        } catch (RemoteException e) {
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - " + e.getMessage());
        } finally {
            if (vNetworkStatsHistory != null) {
                vNetworkStatsHistory.close();
            }
        }
        return vUidBytes;
    }

    @TargetApi(23)
    public static long getUidTxBytes(Context pContext, NetworkStatsManager pNetManager, int pPackageUid, long pStartTime, long pEndTime) {
        String vSubscriberId = getSubscriberId(pContext, 0);
        return getUidTxBytesBySubscriber(pNetManager, vSubscriberId, pPackageUid, pStartTime, pEndTime);
    }

    /**
     * Sent bytes for the uid since boot, taken straight from TrafficStats.
     */
    public static long getUidTxBytesSinceBoot(int pPackageUid) {
        return TrafficStats.getUidTxBytes(pPackageUid);
    }

    /**
     * Wi-Fi counterpart of getUidTxBytesBySubscriber, using an empty subscriber id.
     */
    @TargetApi(23)
    public static long getWifiUidTxBytes(NetworkStatsManager pNetManager, int pPackageUid, long pStartTime, long pEndTime) {
        long vUidBytes = 0;
        NetworkStats vNetworkStatsHistory = null;
        try {
            vNetworkStatsHistory = pNetManager.querySummary(ConnectivityManager.TYPE_WIFI, "", pStartTime, pEndTime);
            do {
                NetworkStats.Bucket vBucket = new NetworkStats.Bucket();
                vNetworkStatsHistory.getNextBucket(vBucket);
                int vUid = vBucket.getUid();
                if (vUid == pPackageUid) {
                    vUidBytes += vBucket.getTxBytes();
                }
            } while (vNetworkStatsHistory.hasNextBucket());
        } catch (RemoteException e) {
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - " + e.getMessage());
        } finally {
            if (vNetworkStatsHistory != null) {
                vNetworkStatsHistory.close();
            }
        }
        return vUidBytes;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasUsageAccess(Context pContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        PackageManager vPackageManager = pContext.getPackageManager();
        Intent vIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (vIntent.resolveActivity(vPackageManager) == null) {
            // No usage access settings screen, so treat access as granted
            return true;
        }

        AppOpsManager vAppOpsManager = (AppOpsManager) pContext.getSystemService(Context.APP_OPS_SERVICE);
        if (vAppOpsManager == null) {
            return false;
        }

        int vMode = vAppOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), pContext.getPackageName());
        return (vMode == AppOpsManager.MODE_ALLOWED);
    }

    public static boolean isPackageInstalled(Context pCtx, String pPkgName) {
        // A null context or a null or empty name returns false without asking the PackageManager.
        if (pCtx == null || TextUtils.isEmpty(pPkgName)) {
            return false;
        }

        try {
            PackageManager vPkgMng = pCtx.getPackageManager();
            // Success here means the package is installed; NameNotFoundException is logged and
            // leads to false.
            vPkgMng.getPackageInfo(pPkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException pE) {
            LogHelper.logDebug(NetworkUsageUtils.class.getSimpleName() + " - isExistsPackage Không tìm thấy package: " + pE.getMessage());
        }
        return false;
    }
}
