package com.peltafen.base.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import unnamed.R;
import unnamed.CommonUtils;
import unnamed.LogHelper;

/**
 * Hỗ trợ phát âm thanh và hiển thị nó
 */

public class AlertHelper {
    /**
     * Âm lượng media mỗi khi thông báo
     */
    private static final float DEFAULT_VOLUME = 0.5f;
    /**
     * Every notification this class posts uses this id. A new one replaces the one shown, and
     * cancel removes whichever is current.
     */
    public static final int NOTIFICATION_ID = 1755;
    /**
     * Phát media
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Rung
     */
    private static Vibrator vibrator;
    /**
     * Fired once by the next stopPlayer call, then cleared.
     */
    private static AlertStopCallback stopCallback;
    /**
     * Handler đặt lịch dừng phát
     */
    private static Handler handler = new Handler();

    /**
     * Dừng media đang phát
     */
    private static void stopPlayer(Context context, boolean isCallStop) {
        // Clears every pending timer on the shared handler, vibration ones included, then fires
        // stopCallback once and releases the player. An IllegalStateException from stop() is
        // logged, not rethrown.
        try {
            // Xoá hết các callback
            clearPendingCallbacks();
            // Gọi khi phát được kết thúc
            if (stopCallback != null) {
                stopCallback.onStop();
                stopCallback = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException ex) {
            LogHelper.logDebugError("", ex);
        }
    }

    /**
     * Dừng rung
     */
    private static void cancelVibration() {
        // Xoá hết các callback đang chờ
        clearPendingCallbacks();
        // This also drops pending handler timers, so cancelling vibration cancels any scheduled
        // player stop too.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Hiển thị thông báo
     * @param context Context
     * @param title Tiêu đề thông báo
     * @param content Nội dung thông báo
     * @param pendingIntent Tác vụ khi người nhấn vào thông báo
     */
    public static void showNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        // Huỷ thông báo cũ
        dismissNotification(context);
        // Khởi tạo instance notification để hiển thị notify trong status bar
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Đặt tiêu đề
        mBuilder.setContentTitle(title);
        // Đặt nội dung thông báo
        mBuilder.setContentText(content);
        // Icon hiển thị lên
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Tự tắc khi click vào
        mBuilder.setAutoCancel(true);
        // Đặt PendingIntent giúp xử lý khi click vào notificaion
        mBuilder.setContentIntent(pendingIntent);
        // NotificationManager
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Hiển thị lên notification bar
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Hiển thị thông báo
     */
    public static void showOngoingNotification(Context context, String statusBartext, String title,
                                          String contentText, PendingIntent pendingIntent, boolean isOngoing,
                                          boolean isAutoCancel) {
        // Âm thanh thông báo mặc định
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Khởi tạo instance notification để hiển thị notify trong status bar
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Đặt nội dung trượt notification từ trên xuống (lần đầu tiên trượt lên)
        mBuilder.setTicker(statusBartext)
                // Icon hiển thị lên
                .setSmallIcon(R.mipmap.ic_launcher)
                // Thời gian hiển thị
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                // Màu nền của icon
                .setColor(ContextCompat.getColor(context, R.color.toolbar_header_color))
                // Đặt tiêu đề
                .setContentTitle(title)
                // Chữ to hiển thị lên
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                // Nội dung thông báo
                .setContentText(contentText)
                // Tự tắt khi click vào
                .setAutoCancel(isAutoCancel)
                // Đặt PendingIntent giúp xử lý khi click vào notification
                .setContentIntent(pendingIntent)
                // Kiểu rung
                .setVibrate(new long[]{500, 2000, 1000, 2000, 1000})
                // Âm thanh
                .setSound(soundUri, AudioManager.STREAM_NOTIFICATION);

        // Nếu là hiển thị nội dung không thể xoá được
        mBuilder.setOngoing(isOngoing);

        // NotificationManager
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Hiển thị lên notification bar
        if (mNotificationManager != null) {
            // Cancelled first, so the old one is removed rather than updated in place. The builder
            // above waits 500 ms, vibrates 2 s, pauses 1 s, vibrates 2 s and pauses 1 s, 6.5 s in
            // all.
            mNotificationManager.cancel(NOTIFICATION_ID);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Hiển thị thông báo
     */
    public static void showSimpleNotification(Context context, String title, String contentText,
                                              PendingIntent pendingIntent) {
        // Khởi tạo instance notification để hiển thị notify trong status bar
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Đặt tiêu đề
        mBuilder.setContentTitle(title);
        // Nội dung thông báo
        mBuilder.setContentText(contentText);
        // Đặt nội dung trượt notification từ trên xuống (lần đầu tiên trượt lên)
        mBuilder.setTicker(title);
        // Icon hiển thị lên
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        // Đặt PendingIntent giúp xử lý khi click vào notification
        mBuilder.setContentIntent(pendingIntent);

        // NotificationManager
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Hiển thị lên notification bar
        if (mNotificationManager != null) {
            // There is no auto-cancel here, unlike showNotification, so tapping leaves it in
            // place.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Huỷ bỏ thông báo
     */
    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel notification
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Removes every callback and message on the shared handler, so a stop scheduled by any play
     * method is dropped.
     */
    private static void clearPendingCallbacks() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * @return Có đang phát âm thanh
     */
    public static boolean isPlaying() {
        // False when no player exists, including after an error cleared it.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * @param context      Context
     * @param durationInSeconds thời gian lặp âm thanh
     * @param vibrateMillis     Thời gian rung
     */
    public static void playAlert(BaseActivity context, int durationInSeconds, long[] vibrateMillis) {
        // Order matters here. Starting the player and starting vibration each clear every pending
        // callback on the shared handler, so the stop timer is posted only after both.
        playRingtone(context, true);
        if (vibrateMillis != null) {
            vibratePattern(context, vibrateMillis);
        }
        // Không hỗ trợ dừng player
        if (durationInSeconds <= 0) {
            return;
        }
        // Đặt lịch tắt âm thanh
        AlertHelper.handler.postDelayed(() -> {
            stopPlayerQuietly(context);
            // Ngưng rung
            cancelVibration();
        }, durationInSeconds * 1000);
    }

    /**
     * Phát âm thanh dựa trên tuỳ chọn
     *
     * @param context Context
     * @param options Tuỳ chọn
     */
    public static void playWithOptions(BaseActivity context, AlertOptions options) {
        // A null options object plays nothing.
        if (options == null) {
            return;
        }
        // Không có thời lượng thì không lặp
        if (options.durationSeconds <= 0) {
            // Without a duration no stop timer is posted, so looping is forced off to keep the
            // sound from running indefinitely. This changes the passed options object.
            options.looping = false;
        }

        startPlayer(context, options.ringtoneResId, options.looping, options.completionListener);
        // Rung mode thì rung đúng theo pattern
        if (options.vibratePattern != null) {
            vibratePattern(context, options.vibratePattern);
        }
        // Thao tác kết thúc (player/vibrator)
        if (options.durationSeconds > 0) {
            // Posted after startPlayer and vibratePattern, which both clear the shared handler.
            // For example, 3 seconds gives a 3000 ms delay. The int product overflows above
            // 2,147,483 seconds.
            AlertHelper.handler.postDelayed(() -> {
                stopPlayerQuietly(context);
                cancelVibration();
            }, options.durationSeconds * 1000);
        }
        // This must come after startPlayer. Starting a player stops the previous one, which fires
        // and clears whatever stopCallback is set, so assigning earlier would fire this callback
        // at once.
        stopCallback = options.stopCallback;
    }

    /**
     * Phát âm thanh thông báo với nguồn raw
     *
     * @param context      Context
     * @param resource         Id raw
     * @param durationInSeconds thời gian hiển thị thông báo
     * @param vibrateMillis     thời gian rung
     */
    public static void playSound(BaseActivity context, @RawRes int resource,
                                  int durationInSeconds, long[] vibrateMillis,
                                  MediaPlayer.OnCompletionListener completionListener) {
        startPlayer(context, resource, false, completionListener);

        // Rung mode thì rung đúng theo pattern
        if (vibrateMillis != null) {
            vibratePattern(context, vibrateMillis);
        }
        // Không hỗ trợ dừng player
        if (durationInSeconds <= 0) {
            return;
        }
        // Đặt lịch tắt âm thanh
        AlertHelper.handler.postDelayed(() -> {
            stopPlayerQuietly(context);
            // Ngưng rung
            cancelVibration();
        }, durationInSeconds * 1000);
    }

    /**
     * Phát âm thanh cho đến hết thời gian.
     *
     * @param context      Context
     * @param resource         Nguồn âm thanh raw. Phát liên tục lặp đi lặp lại cho đến khi hết
     *                         thì dừng
     * @param durationInSeconds Thời gian lặp lại âm thanh
     */
    public static void playLoopingRingtone(BaseActivity context, @RawRes int resource,
                                           int durationInSeconds) {
        playResource(context, resource, true);

        // A duration of 0 or less gives a delay of 0 or less, which the handler runs as soon as
        // possible, ending the loop almost at once.
        handler.postDelayed(() -> {
            stopPlayerQuietly(context);
            // Ngưng rung
            cancelVibration();
        }, durationInSeconds * 1000);
    }

    /**
     * Phát âm thanh khi mất kết nối
     */
    public static void playDisconnectWarning(BaseActivity activity) {
        playResource(activity, R.raw.disconnect_net, false);

        // Stops the sound after 2000 ms. Vibration is not touched.
        handler.postDelayed(() -> {
            stopPlayerQuietly(activity);
        }, 2000);
    }

    /**
     * Phát âm thanh kèm theo đó là rung khi mất kết nối với 1 thời lượng phát âm thanh nhất định
     */
    public static void playDisconnectAlarm(BaseActivity activity) {
        // The pattern {0, 4000} means no wait, then 4 s of vibration, played once. The stop at
        // 5000 ms below cancels both if either is still running.
        playResource(activity, R.raw.disconnect_net, false);
        // Phát rung
        vibratePattern(activity, new long[]{0L, 4000L});

        handler.postDelayed(() -> {
            stopPlayerQuietly(activity);
            // Ngưng rung
            cancelVibration();
        }, 5000);
    }

    /**
     * Phát âm thanh với nguồn cho trước
     *
     * @param context Context
     * @param resID   Tài nguyên raw
     * @param loop    Có lặp lại âm thanh này hay ko
     */
    private static void playResource(BaseActivity context, @RawRes int resID, boolean loop) {
        startPlayer(context, resID, loop, null);
    }

    private static void startPlayer(BaseActivity context, @RawRes int resID, boolean loop,
                                    MediaPlayer.OnCompletionListener completionListener) {
        // Only one player exists. Starting a sound stops and releases the previous one and fires
        // its stopCallback.
        stopPlayer(context, false);

        try {
            // MediaPlayer.create returns null when the resource can't be prepared. The next call
            // then throws, the catch below logs it, and mediaPlayer stays null.
            mediaPlayer = MediaPlayer.create(context, resID);
            mediaPlayer.setLooping(loop);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogHelper.logDebug("Lỗi khi phát media: " + "what=" + what + "; extra=" + extra);
                mediaPlayer = null;
                // Đánh dấu đã caught
                return true;
            });
            if (completionListener != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            // Bắt đầu chạy
            mediaPlayer.start();
        } catch (Exception ex) {
            CommonUtils.logException(ex, CommonUtils.newBuilder("Lỗi khi phát âm thanh: "));
        }
    }

    /**
     * Phát nhạc chuông
     */
    private static void playRingtone(BaseActivity context, boolean loop) {
        playResource(context, R.raw.staxi_ringtone, loop);
    }

    /**
     * Rung theo pattern. Không setup thời gian background cho task này
     *
     * @param context      Context
     * @param vibrateMillis Mảng có dạng [timeToStart, Rung, Nghỉ, Rung, Nghỉ,...] tính bằng đơn vị
     *                      mili giây
     */
    private static void vibratePattern(Context context, long[] vibrateMillis) {
        // Any previous pattern and all pending handler timers are cancelled first. The Vibrator
        // service is fetched once and cached.
        cancelVibration();

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrateMillis != null && vibrator != null) {
            // Repeat index -1 plays the pattern once. The first element is the delay before the
            // first vibration.
            vibrator.vibrate(vibrateMillis, -1);
        }
    }

    /**
     * Huỷ bỏ thông báo
     */
    public static void dismissNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel notification
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Dừng phát: âm thanh và rung, dừng hiển thị thông báo trong status bar
     *
     * @param context Context
     */
    public static void stopAlert(BaseActivity context) {
        // Stops sound, vibration and the notification together. The shared timers are cleared as
        // part of this.
        stopPlayerQuietly(context);
        // Ngưng rung
        cancelVibration();
        // Huỷ bỏ thông báo
        dismissNotification(context);
    }

    /**
     * Dừng media đang phát
     */
    private static void stopPlayerQuietly(Context context) {
        stopPlayer(context, true);
    }

    /**
     * Tuỳ chọn, không bắt default<br>
     * <code>
     * new AlertHelper.AlertOptions()<br>
     * &nbsp;&nbsp;.setDurationSeconds(3)<br>
     * &nbsp;&nbsp;.setLooping(true)<br>
     * &nbsp;&nbsp;.play(this);<br>
     * </code>
     */
    public static class AlertOptions {
        @RawRes
        private int ringtoneResId;
        // Có lặp lại âm thanh hay ko
        private boolean looping;
        private int durationSeconds;
        private MediaPlayer.OnCompletionListener completionListener;
        private AlertStopCallback stopCallback;
        private long[] vibratePattern;

        /**
         * Defaults are this ringtone, no looping, no duration and no vibration, so play() sounds
         * once with no stop timer.
         */
        public AlertOptions() {
            this.ringtoneResId = R.raw.staxi_ringtone;
        }

        public void play(BaseActivity context) {
            AlertHelper.playWithOptions(context, this);
        }

        /**
         * @param looping Lặp lại âm thanh
         */
        public AlertOptions setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it can't be chained.
         */
        public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        /**
         * @param stopCallback Callback khi âm thanh hoặc rung kết thúc
         */
        public AlertOptions setStopCallback(AlertStopCallback stopCallback) {
            this.stopCallback = stopCallback;
            return this;
        }

        /**
         * @param ringtoneResId Nguồn âm thanh raw
         * @return AlertOptions này
         */
        public AlertOptions setRingtoneResId(@RawRes int ringtoneResId) {
            this.ringtoneResId = ringtoneResId;
            return this;
        }

        /**
         * @param durationSeconds Thời gian sẽ dừng âm thanh sau khi bắt đầu phát
         * @return AlertOptions này
         */
        public AlertOptions setDurationSeconds(int durationSeconds) {
            this.durationSeconds = durationSeconds;
            return this;
        }

        /**
         * Rung theo từng hồi, timeline
         *
         * @param vibratePattern Mảng thời gian
         * @return AlertOptions này
         */
        public AlertOptions setVibratePattern(long[] vibratePattern) {
            this.vibratePattern = vibratePattern;
            return this;
        }
    }

    public interface AlertStopCallback {
        /**
         * Dừng âm thanh và rung (nếu có)
         */
        void onStop();
    }
}
