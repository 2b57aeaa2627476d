package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import unnamed.FilterableArrayMap.ValueConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * View, keyboard, device, package and system-screen helpers.
 */
public class UiUtils {

    // ---- views

    public static void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Calls callback once, after the next layout of view, when its size is known.
     */
    public static void onViewReady(final View view, final ValueConsumer<View> callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.accept(view);
            }
        });
    }

    /**
     * Sets the list's height to that of all its rows, so it shows whole inside a scrolling parent.
     */
    public static void measureListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * The activity a view's context wraps, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Shows data, as JSON, in a QR code of width by height pixels.
     */
    public static void showQrCode(Object data, ImageView imageView, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(new Gson().toJson(data), BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogHelper.logDebugError("showQrCode", e);
        }
    }

    // ---- keyboard

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // ---- files and resources

    public static File getExternalFilesFolder(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * The folder of this device's logs, locally and on the log server: its device id.
     */
    public static String getLogFolderName(Context context) {
        return getDeviceId(context);
    }

    /**
     * Writes bitmap to file as PNG. Returns null when it cannot be written.
     */
    public static File saveBitmapAsPng(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            LogHelper.logDebugError("saveBitmapAsPng", e);
            return null;
        }
    }

    /**
     * From Nougat a file is shared through the app's FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens a folder given relative to the external storage root.
     */
    public static void openFolder(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + File.separator + path), "*/*");
        activity.startActivity(Intent.createChooser(intent, path));
    }

    /**
     * The drawable named name, or 0.
     */
    public static int getResourceIdByName(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getRawResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    // ---- device and app

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }

    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isPowerSaveMode();
    }

    /**
     * Notifications of the app are on and, from Oreo, channelId is not blocked.
     */
    public static boolean areNotificationsEnabledFor(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    // ---- location

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        return getLocationMode(context) != LocationMode.OFF;
    }

    /**
     * Settings.Secure.LOCATION_MODE 0 to 3 in LocationMode order.
     */
    @SuppressWarnings("deprecation")
    public static LocationMode getLocationMode(Context context) {
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return LocationMode.values()[mode];
    }

    /**
     * Before Marshmallow: the developer option that lets apps mock locations is on.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled(Context context) {
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    // ---- packages

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Other installed apps that request ACCESS_MOCK_LOCATION, except those whose upper-cased
     * package name is a key of excluded.
     */
    public static List<ApplicationInfo> listMockLocationAppsExcluding(Context context, ArrayMap<String, Boolean> excluded) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.requestedPermissions == null || info.packageName.equals(context.getPackageName())
                    || (excluded != null && excluded.containsKey(info.packageName.toUpperCase()))) {
                continue;
            }
            if (Arrays.asList(info.requestedPermissions).contains("android.permission.ACCESS_MOCK_LOCATION")) {
                apps.add(info.applicationInfo);
            }
        }
        return apps;
    }

    /**
     * A JSON array of the apps' package names and labels.
     */
    public static String getAppsJson(Context context, List<ApplicationInfo> apps) {
        PackageManager pm = context.getPackageManager();
        List<Map<String, String>> items = new ArrayList<>();
        for (ApplicationInfo info : apps) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("packageName", info.packageName);
            item.put("name", String.valueOf(pm.getApplicationLabel(info)));
            items.add(item);
        }
        return new Gson().toJson(items);
    }

    /**
     * Kills the background processes of killedApps, or of every installed app when it is null,
     * except this app and keptApps.
     */
    public static void killBackgroundApps(Context context, String[] killedApps, String[] keptApps) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> packages = new ArrayList<>();
        if (killedApps != null) {
            packages.addAll(Arrays.asList(killedApps));
        } else {
            for (ApplicationInfo info : getInstalledApps(context)) {
                packages.add(info.packageName);
            }
        }
        List<String> kept = keptApps != null ? Arrays.asList(keptApps) : new ArrayList<>();
        for (String packageName : packages) {
            if (!packageName.equals(context.getPackageName()) && !kept.contains(packageName)) {
                manager.killBackgroundProcesses(packageName);
            }
        }
    }

    // ---- other apps and system screens

    public static void dialPhone(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openMarketDetails(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void uninstallPackage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static void navigateToLocation(Context context, LatLng latLng) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude)));
    }

    public static void openDirections(Context context, LatLng latLng) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude)));
    }

    private static void openSettings(Context context, String action) {
        context.startActivity(new Intent(action));
    }

    private static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    public static void openLocationSettings(Context context) {
        openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void openDeveloperSettings(Context context) {
        openSettings(context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }

    public static void openRoamingSettingsAction(Context context) {
        openSettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
    }

    public static void openUsageAccessSettings(Context context) {
        openSettings(context, Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    public static void openBluetoothSettings(Context context) {
        openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    public static void openBatterySaverSettings(Context context) {
        openSettings(context, Settings.ACTION_BATTERY_SAVER_SETTINGS);
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    public static void openAppDetails(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)));
    }

    public static void openAppDetailsForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(activity)), requestCode);
    }

    public static void requestOverlayPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)));
    }

    public static void requestWriteSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context)));
    }
}
