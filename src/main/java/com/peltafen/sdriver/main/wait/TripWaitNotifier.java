/*
 * Posts and cancels the new-trip system notification. Both methods use the same notification id,
 * 2013, so each new post first removes the previous one and cancelNotification removes whatever is
 * shown. showNewTripNotification reads the title, text and icon from a NotificationParams object
 * and falls back to the app name and a default message. It creates a high-importance channel on
 * Oreo or later and attaches an intent that opens the main screen.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.sdriver.general.ScreenRoute;

import unnamed.R;
import unnamed.LogHelper;

public class TripWaitNotifier {

    public static void cancelNotification(BaseActivity activity) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        notificationManager.cancel(2013);
    }

    /*
     * Show thông báo có cuốc đến.
     */
    public static void showNewTripNotification(@NonNull NotificationParams params) {
        final Activity activity = params.getActivity();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        if (notificationManager == null) {
            LogHelper.logDebug("Kh\u00f4ng th\u1ec3 show notify cu\u1ed1c \u0111\u1ebfn do notify manager null");
            return;
        }

        // Cancel to hide previous notification
        notificationManager.cancel(2013);
        final String channelId = "com.peltafen.sdriver.newtrip";
        // Show notification

        int color = ContextCompat.getColor(activity, R.color.toolbar_header_color);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // updates it instead of creating another; FLAG_IMMUTABLE stops its intent from being
        // changed when it is sent.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(activity, 0, new Intent(activity, ScreenRoute.MAIN.getActivityClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        String defaultContent = activity.getString(R.string.new_trip_notification);
        String appName = activity.getString(R.string.app_name);
        String title = appName.toString();
        // Only null falls back to the defaults; an empty title or text is used as given.
        if (params.title != null)
            title = params.title;

        String content = defaultContent;
        if (params.text != null)
            content = params.text;

        String channelIdToUse = channelId;
        if (BleSupport.isOreoOrLater()) {
            NotificationManager systemNotificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
            String name = title;
            // The channel takes the resolved title as its name and the content as its description;
            // IMPORTANCE_HIGH lets the notification appear as a heads-up alert, and it is public
            // on the lock screen.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(content);
            mChannel.setShowBadge(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (systemNotificationManager != null)
                systemNotificationManager.createNotificationChannel(mChannel);
            // getId returns channelId, so channelIdToUse holds the same string on every path.
            channelIdToUse = mChannel.getId();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity, channelIdToUse)
                .setContentTitle(title)
                .setContentText(content).setOngoing(false)
                .setSmallIcon(params.iconRes)
                .setContentIntent(pendingIntent).setColor(color)
                .setAutoCancel(true).setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // Priority is set only for the two device classes BleSupport reports; on other devices the
        // builder's default is kept.
        if (BleSupport.isLegacyDevice()) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else if (BleSupport.isModernDevice()) {
            notificationBuilder.setPriority(4);
        }
        notificationManager.notify(2013, notificationBuilder.build());
    }

    /**
     * Fluent parameter object whose setters each return this so calls can be chained; title and
     * text start null, which selects the defaults, and the icon defaults to ic_person.
     */
    public static class NotificationParams {
        private BaseActivity activity;
        @DrawableRes
        private int iconRes = R.drawable.ic_person;
        private String title;
        private String text;

        public NotificationParams(BaseActivity activity) {
            this.activity = activity;
        }

        public BaseActivity getActivity() {
            return activity;
        }

        public String getText() {
            return text;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public NotificationParams setActivity(BaseActivity activity) {
            this.activity = activity;
            return this;
        }

        public NotificationParams setText(String text) {
            this.text = text;
            return this;
        }

        public NotificationParams setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public NotificationParams setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
