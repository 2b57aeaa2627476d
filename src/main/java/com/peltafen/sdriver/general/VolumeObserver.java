/*
 * Singleton that watches system settings and reports music stream volume changes to one listener
 * at a time. register replaces any earlier observer, and unregister removes it through the given
 * context's content resolver. Settings notifications also fire for unrelated settings, so
 * SettingsVolumeObserver compares the current stream volume with the last one seen and calls the
 * listener only when it differs.
 */
package com.peltafen.sdriver.general;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;

import unnamed.AppContext;

/**
 * Lắng nghe sự thay đổi âm lượng của ứng dụng
 */
public class VolumeObserver {

    /**
     * Created lazily with double-checked locking on AppContext.class.
     */
    private static VolumeObserver instance;
    /**
     * The single active registration, or null when none is active.
     */
    private SettingsVolumeObserver observer;

    private VolumeObserver() {
    }


    public static VolumeObserver getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new VolumeObserver();
                }
            }
        }
        return instance;
    }

    public void register(@NonNull Context context, @NonNull VolumeChangeListener listener) {
        unregister(context);
        // The no-argument Handler binds to the calling thread's Looper, so register must be called
        // on a thread with a Looper, and onChange runs on that thread.
        Handler handler = new Handler();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        observer = new SettingsVolumeObserver(handler, audioManager, AudioManager.STREAM_MUSIC, listener);
        // Passing true also observes descendant URIs, so changes anywhere under Settings.System
        // notify the observer.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    public void unregister(@NonNull Context context) {
        // Does nothing when nothing is registered. The context should reach the same resolver that
        // was used in register.
        if (observer == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private static class SettingsVolumeObserver extends ContentObserver {

        private final AudioManager audioManager;
        private final int streamType;
        private final VolumeChangeListener listener;
        private int lastVolume;

        public SettingsVolumeObserver(@NonNull Handler handler,
                                      @NonNull AudioManager audioManager,
                                      int streamType,
                                      @NonNull VolumeChangeListener listener) {
            super(handler);
            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;
            // Seeded with the level at registration. If registered at 7, a settings change that
            // leaves the volume at 7 calls nothing, while a move to 8 calls the listener with
            // STREAM_MUSIC and 8.
            this.lastVolume = audioManager.getStreamVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(streamType);
            if (currentVolume != lastVolume) {
                lastVolume = currentVolume;
                listener.onVolumeChanged(streamType, currentVolume);
            }
        }
    }

    public interface VolumeChangeListener {

        /**
         * Được gọi khi âm lượng thay đổi
         *
         * @param volume     Âm lượng
         */
        void onVolumeChanged(int streamType, int volume);
    }
}
