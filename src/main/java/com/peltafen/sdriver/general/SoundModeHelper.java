/*
 * Static helpers for the music stream volume and Do Not Disturb. applyVolumeMode(true) stops the
 * shared VolumeObserver, records the current music volume on the activity and raises the stream to
 * its maximum. applyVolumeMode(false) instead registers an observer that keeps the activity's
 * volume field in step with user changes, and resetVolume writes that field back. The DND helpers
 * check or use notification policy access, the open methods launch system settings for result, and
 * service failures are logged and mapped to fixed fallback values.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.peltafen.base.base.BaseActivity;

import unnamed.CommonUtils;
import unnamed.LogHelper;

public class SoundModeHelper {

    /**
     * Điều chỉnh âm lượng tối đa
     */
    public static void applyVolumeMode(BaseActivity activity, boolean enable) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (enable) {
                    // Unregisters first so that raising the volume below is not reported through
                    // ActivityVolumeListener, which would overwrite the activity's stored level
                    // with the maximum.
                    VolumeObserver.getInstance().unregister(activity);
                    activity.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Writes only when below the maximum, and flags 0 shows no volume UI. For
                    // example, with a maximum of 15 and a stored level of 7, the stream is set to
                    // 15.
                    if (activity.volume < maxVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                    }
                } else {
                    // register replaces any observer that is already registered.
                    VolumeObserver.getInstance().register(activity, new ActivityVolumeListener(activity));
                }
            }
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("handleVolumeInApp Chưa có quyền để thiết lập âm thanh lớn nhất: "));
        }
    }

    public static void stopVolumeObserver(BaseActivity activity) {
        VolumeObserver.getInstance().unregister(activity);
    }

    /**
     * Always false below API 23. Otherwise it is true when the filter is anything other than
     * INTERRUPTION_FILTER_ALL, and false when no manager is available.
     */
    public static boolean isDoNotDisturbOn(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager != null && notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
        }
    }

    /**
     * Kiểm tra thiệt bị có cho phép chỉnh âm lượng chuông và chế độ không làm phiền hay không.
     */
    public static boolean hasDndAccess(Context context) {
        // Returns true below API 24, when the manager is missing, and on exceptions, so only an
        // explicit denial yields false.
        if (Build.VERSION.SDK_INT < 24){
            return true;
        }
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null) {
                return true;
            }

            return mNotificationManager.isNotificationPolicyAccessGranted();
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("Lỗi khi chỉnh chế độ không làm phiền: "));
            return true;
        }
    }

    /**
     * Tắt chế độ không làm phiền nếu có quyền, trả về false khi chưa được cấp quyền
     */
    public static boolean canSetDoNotDisturb(Context context) {
        // Returns true when nothing needs doing (below N, no manager, or DND already off) and
        // after it turns DND off. It returns false when DND is on without policy access, or when
        // an exception is thrown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null) {
                return true;
            }

            int filter = mNotificationManager.getCurrentInterruptionFilter();
            if (filter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                    mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("Lỗi khi chỉnh chế độ không làm phiền: "));
        }
        return false;
    }

    /**
     * Returns 0 on failure, so callers cannot tell a failure from a stream whose maximum is 0.
     */
    public static int getMaxVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("setSoundVolume Lỗi khi chỉnh âm lượng max: "));
        }

        return 0;
    }

    /**
     * Kiểm tra âm lượng hiện tại có thấp hơn một nửa mức tối đa hay không
     */
    public static boolean isLowVolume(BaseActivity activity) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Uses integer division: with a maximum of 15 the threshold is 7, so a level of 6
                // counts as low and 7 does not.
                return currentVolume < maxVolume / 2;
            }
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("checkLowSound Lỗi khi chỉnh âm lượng max: "));
        }

        return false;
    }

    public static void openDndSettings(BaseActivity activity) {
        openDndSettingsForResult(activity, 173);
    }

    /**
     * Does nothing below API 23, where this settings action does not exist; otherwise the result
     * returns under requestId.
     */
    public static void openDndSettingsForResult(BaseActivity activity, int requestId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        activity.startActivityForResult(intent, requestId);
    }

    public static void openSoundSettings(BaseActivity activity) {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        activity.startActivityForResult(intent, 172);
    }

    /**
     * Skips the write when hasDndAccess is false. Otherwise it restores the activity's volume
     * field to the music stream without showing UI.
     */
    public static void resetVolume(BaseActivity activity) {
        if (!hasDndAccess(activity)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.volume, 0);
            }
        } catch (Exception e) {
            LogHelper.logDebugError("Lỗi khi reset volume", e);
        }
    }
}
