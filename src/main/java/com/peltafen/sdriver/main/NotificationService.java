/*
 * A foreground service that keeps an ongoing notification, id 2012, shown while the app runs.
 * onStartCommand promotes the service to the foreground unless that notification is already
 * showing, building it on a channel created where channels exist. onDestroy and onTaskRemoved both
 * leave the foreground and record the stop time in AppPreferences. AlertController's constructor
 * compares that time with stopAppSec to decide whether to keep the saved alert state.
 */
package com.peltafen.sdriver.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.peltafen.base.base.BleSupport;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.LogHelper;

public class NotificationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Creates a channel for the notification.
     *
     * @return the channel created.
     */
    @RequiresApi(26)
    private NotificationChannel createChannel() {
        // Runs on each notification build; creating a channel whose id already exists is accepted
        // by the platform, which just updates its name and description.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = getString(R.string.app_name);
        String description = getString(R.string.app_running, name);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // This id must match the literal in buildNotification, which uses it directly on versions
        // without channels.
        NotificationChannel mChannel = new NotificationChannel("com.peltafen.sdriver.channel_01", name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.setShowBadge(false);

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
        return mChannel;
    }

    private Notification buildNotification() {
        String NOTIFICATION_CHANNEL_ID = "com.peltafen.sdriver.channel_01";

        //a channel is created where notification channels are supported
        String channelId = BleSupport.isOreoOrLater() ? createChannel().getId() : NOTIFICATION_CHANNEL_ID;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_running, getString(R.string.app_name)))
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_car)
                .setWhen(System.currentTimeMillis());
        if (BleSupport.isLegacyDevice()) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else if (BleSupport.isModernDevice()) {
            notificationBuilder.setPriority(4);
        }
        return notificationBuilder.build();
    }

    /**
     * A failure is only logged so that teardown continues; the stop time is written only if
     * stopForeground returns normally.
     */
    private void stopTracking() {
        try {
            stopForeground(true);
            AppPreferences.setDriverStopAppTime(System.currentTimeMillis());
        } catch (Exception e) {
            LogHelper.logDebug("NotificationService stopService Exception");
        }

    }

    /**
     * Tells whether the notification with the provided id is showing on System Tray.
     *
     * @param notifyId the notification to query
     * @return <code>true</code> if the notification is showing, <code>false</code> otherwise
     */
    public boolean isNotificationShown(int notifyId) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager, or when BleSupport.isSupported() is false, this reports
        // false, so onStartCommand posts the notification again.
        if (notificationManager == null) {
            return false;
        }
        if (BleSupport.isSupported()) {
            final StatusBarNotification[] notifications =
                    notificationManager.getActiveNotifications();
            // getActiveNotifications lists only this app's notifications, so only the id is
            // compared.
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == notifyId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logDebug("NotificationService onDestroy service ---------------------");

        stopTracking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Skipping startForeground when the notification already shows keeps repeated start
        // requests from posting it again.
        if (!isNotificationShown(2012)) {
            startForeground(2012, buildNotification());
        }

        // START_STICKY makes the system re-create the service after killing it, and then
        // onStartCommand puts the notification back.
        return START_STICKY; // restart the service if it is killed
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogHelper.logDebug("NotificationService onTaskRemoved $$$$$$$$$$$$$$$$$$$$$$$$$$$$");

        stopTracking();
    }
}
