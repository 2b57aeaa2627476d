package com.peltafen.sdriver.main.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.ConnectionConfig;
import unnamed.FtpClient;
import unnamed.FtpSender;
import unnamed.LogHelper;
import unnamed.CommonUtils2;
import unnamed.Packet;
import unnamed.RequestSendLogMessage;
import unnamed.RootChecker;
import unnamed.SettingItem;
import unnamed.SyncState;
import unnamed.Trip;
import unnamed.UiUtils;
import unnamed.VehicleTypeTable;
import unnamed.SyncDao;
import unnamed.VehicleType;

public class ReportSender extends Thread {
    private MainActivity activity;
    private RequestSendLogMessage command;

    public ReportSender(MainActivity activity, Packet packet) {
        this.activity = activity;
        this.command = (RequestSendLogMessage) packet.getRawMessage();
    }

    private void sendBookInfo(final ConnectionConfig connectionConfig) {
        StringBuilder report = new StringBuilder();
        Trip currentBook = activity.getCurrentBook();
        connectionConfig.tag.label = connectionConfig.fileName("BookInfo");
        if (currentBook == null) {
            report.append("Hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 kh\u00e1ch");
            report.append("\nVersion LIBS VERSION_CODE: 53; VERSION_NAME: 2.5.3");
            report.append("\nVersion APP VERSION_CODE: " + UiUtils.getAppVersionCode(this.activity) + "; VERSION_NAME: " + UiUtils.getVersionName(this.activity));
        } else {
            report = new StringBuilder(CommonUtils2.describeObject(currentBook));
        }

        report.append("\n")
                .append(CommonUtils2.describeObject(activity.getSession()))
                .append("\n").append(CommonUtils2.describeObject(activity.getSession().profile))
                .append("\n").append(CommonUtils2.describeObject(activity.quotation))
                .append("\ntr\u1ea1ng th\u00e1i: ")
                .append("NetConnectionStatus =" + BlackboxStatusManager.getNetworkState())
                .append("#AlertStatus =" + FarVehicleChecker.getLastFarState())
                .append("#BlackBoxConnectionStatus =" + BlackboxStatusManager.getHardwareState())
                .append("#BlackBoxGuest =" + BlackboxStatusManager.getBlackboxGuest())
                .append("#BlackBoxLocalGuest =" + BlackboxStatusManager.getDriverGuest())
                .append("#GpsConnectionStatus =" + BlackboxStatusManager.getSeat());

        sendStream(new ByteArrayInputStream(report.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }

    private void sendCurrentApps(final ConnectionConfig connectionConfig) {
        connectionConfig.tag.label = connectionConfig.fileName("CurrentApp");
        PackageManager packageManager = this.activity.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        StringBuilder builder = new StringBuilder();
        for (ApplicationInfo packageName : packages) {
            builder.append(packageManager.getApplicationLabel(packageName) != null ? packageManager.getApplicationLabel(packageName).toString() : "");
            builder.append("--");
            builder.append(packageName.packageName);
            builder.append("\n");
        }
        sendStream(new ByteArrayInputStream(builder.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }

    private void sendFtpFiles() {
        LogHelper.flush();

        if (!activity.isNetworkConnected()) return;

        final FtpSender sender = new FtpSender(AppPreferences.getLogServerConfig());
        sender.callback = new FtpSender.Callback() {
            @Override
            public void onError(Object tag) {
                LogHelper.logDebug(CommonUtils.newBuilder("SendFileViewFTP : Send file error: ").append(tag.toString()).toString());
            }

            @Override
            public boolean transfer(FtpClient ftpClient, ConnectionConfig config) {
                try {
                    String path = UiUtils.getExternalFilesFolder(activity).toString() + "/" + UiUtils.getLogFolderName(activity);
                    for (File folder : new File(path).listFiles()) {
                        LogHelper.logDebug("folderChild = " + folder.getName());
                        if (folder.isDirectory()) {
                            sender.changeDirectory("/" + UiUtils.getLogFolderName(activity) + "/" + folder.getName());
                            for (File file : folder.listFiles()) {
                                try {
                                    if (file.isFile()) {
                                        String token = activity.getSession().profile.token;
                                        String driver = activity.getSession().profile.userName;
                                        String nameFile = file.getName();
                                        InputStream input = new FileInputStream(file);
                                        boolean status = ftpClient.storeFile(token + "_" + driver + "_" + nameFile, input);
                                        input.close();
                                        LogHelper.logDebug("SendFileViewFTP : Send file: " + file.getName() + "; tr\u1ea1ng th\u00e1i: " + status);
                                        if (status) {
                                            onSuccess(file.getName());
                                            if (file.getName().equalsIgnoreCase(LogHelper.logFileName)) {
                                                LogHelper.deleteLogFile();
                                            }
                                            if (!file.delete()) {
                                                LogHelper.logDebug("folderChild file.getPath()= " + file.getPath());
                                            }
                                        } else {
                                            onError(file.getName());
                                        }
                                    }
                                } catch (Exception ex) {
                                    LogHelper.logDebug("Exception: " + ex.getMessage());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logDebug(e.getMessage());
                }
                return true;
            }

            @Override
            public void onSuccess(Object obj) {
                LogHelper.logDebug(CommonUtils.newBuilder("SendFileViewFTP : Send file successfull: ").append(obj.toString()).toString());
            }
        };
        sender.start();
    }

    private void sendStream(final InputStream stream, final ConnectionConfig connectionConfig) {
        if (!activity.isNetworkConnected()) return;

        new FtpSender(stream, connectionConfig, new FtpSender.Callback() {
            @Override
            public boolean transfer(FtpClient ftpClient, ConnectionConfig config) {
                return true;
            }

            @Override
            public void onError(Object obj) {
                LogHelper.logDebug(CommonUtils.newBuilder("SendFileViewFTP : Send file error: ").append(obj.toString()).toString());
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }

            @Override
            public void onSuccess(Object obj) {
                LogHelper.logDebug(CommonUtils.newBuilder("SendFileViewFTP : Send file successfull: ").append(obj.toString()).toString());
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
        }).start();
    }

    private void sendSettingTable(final ConnectionConfig connectionConfig) {
        connectionConfig.tag.label = connectionConfig.fileName("SettingTable");
        List<SettingItem> settingItems = new ArrayList(AppSettings.getSettingsMap().values());
        StringBuilder builder = new StringBuilder();
        builder.append("key#");
        builder.append("value#");
        builder.append("dataType\n");
        for (SettingItem item : settingItems) {
            builder.append(item.key);
            builder.append("#");
            builder.append(item.value);
            builder.append("#");
            builder.append(item.dataType);
            builder.append("\n");
        }

        builder.append("ShareCache--------------------------------------------------------");
        for (Map.Entry entry : AppPreferences.getPreferences().getAll().entrySet()) {
            System.out.println(((String) entry.getKey()) + "/" + entry.getValue());
            builder.append((String) entry.getKey());
            builder.append(" = ");
            builder.append(LogHelper.stringify(entry.getValue()));
            builder.append("\n");
        }
        sendStream(new ByteArrayInputStream(builder.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }

    private void sendScreenshot(ConnectionConfig connectionConfig) {
        if (this.activity.getCurrentFragment() == null) return;

        View rootView = this.activity.getCurrentFragment().getView();
        if (rootView != null) {
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bs);
            connectionConfig.tag.label = connectionConfig.buildFileName("ShotScreen", ".JPG");
            sendStream(new ByteArrayInputStream(bs.toByteArray()), connectionConfig);
        }
    }

    private void sendRootCheck(ConnectionConfig connectionConfig) {
        connectionConfig.tag.label = connectionConfig.fileName("CheckRoot");
        RootChecker detector = new RootChecker(this.activity);
        detector.init();
        detector.setLogEnabled(true);
        StringBuilder sb = new StringBuilder();
        sb.append("Root Management Apps = ").append(detector.hasRootManagementApps() ? "detected" : "not detected").append("\n");
        sb.append("PotentiallyDangerousApps = ").append(detector.hasDangerousApps() ? "detected" : "not detected").append("\n");
        sb.append("TestKeys = ").append(detector.hasTestKeys() ? "detected" : "not detected").append("\n");
        sb.append("BusyBoxBinary = ").append(detector.hasBusyBox() ? "detected" : "not detected").append("\n");
        sb.append("SU Binary = ").append(detector.hasSuBinary() ? "detected" : "not detected").append("\n");
        sb.append("2nd SU Binary check = ").append(detector.hasSecondSuBinary() ? "detected" : "not detected").append("\n");
        sb.append("ForRWPaths = ").append(detector.hasRwPaths() ? "detected" : "not detected").append("\n");
        sb.append("DangerousProps = ").append(detector.hasDangerousProps() ? "detected" : "not detected").append("\n");
        sb.append("Root via native check = ").append(detector.hasNativeRoot() ? "detected" : "not detected").append("\n");
        sb.append("Magisk  = ").append(detector.hasMagisk() ? "detected" : "not detected").append("\n");
        sendStream(new ByteArrayInputStream(sb.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }

    private void sendVehicleTypes(final ConnectionConfig connectionConfig) {
        connectionConfig.tag.label = connectionConfig.fileName("VehicleType");
        List<VehicleType> vehicleTypes = VehicleTypeTable.getVehicleTypes(this.activity);
        StringBuilder builder = CommonUtils.newBuilder("vehicleTypeID#", "Name\n");
        for (VehicleType wallet : vehicleTypes) {
            builder.append(wallet.id);
            builder.append("#");
            builder.append(wallet.getDisplayName());
            builder.append("\n");
        }
        sendStream(new ByteArrayInputStream(builder.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }


    private void sendVersionData(final ConnectionConfig connectionConfig) {
        connectionConfig.tag.label = connectionConfig.fileName("VersionData");
        SyncState versionData = SyncDao.getVersionData(this.activity);
        int command = versionData.commandVersion;
        int vehicle = versionData.vehicleTypeVersion;
        int setting = versionData.settingVersion;
        int landmark = versionData.landmarkVersion;
        StringBuilder builder = new StringBuilder();
        builder.append("command#");
        builder.append("vehicleType#");
        builder.append("setting#");
        builder.append("landmard\n");
        builder.append(String.valueOf(command) + "#" + vehicle + "#" + setting + "#" + landmark + "\n");
        sendStream(new ByteArrayInputStream(builder.toString().getBytes(Charset.forName("UTF8"))), connectionConfig);
    }


    @Override
    public void run() {
        try {
            if (this.command.type == RequestSendLogMessage.LogType.LOGFILE) {
                sendFtpFiles();
            } else {
                ConnectionConfig config = AppPreferences.getLogServerConfig();
                config.archive = new ConnectionConfig.Archive();
                config.archive.prefix = this.activity.getSession().profile.token;
                config.archive.tag = this.activity.getSession().profile.userName;
                String timeStamp = LogHelper.dateFormat.format(Long.valueOf(System.currentTimeMillis()));
                config.tag = new ConnectionConfig.Tag();
                config.tag.code = UiUtils.getLogFolderName(this.activity) + "/" + timeStamp;
                switch (this.command.type) {
                    case CURRENT_APP:
                        sendCurrentApps(config);
                        return;
                    case COMMAND:
                        sendRootCheck(config);
                        return;
                    case VESION_DATA:
                        sendVersionData(config);
                        return;
                    case SHOT_SCREEN:
                        sendScreenshot(config);
                        return;
                    case SETTING:
                        sendSettingTable(config);
                        return;
                    case TRIP_INFO:
                        sendBookInfo(config);
                        return;
                    case VEHICLE_TYPE:
                        sendVehicleTypes(config);
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
        }
    }
}
