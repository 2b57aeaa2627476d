/*
 * Plays a short beep from a raw sound resource and can also vibrate. updatePlayer uses the beep
 * setting and the ringer mode to decide whether a beep should sound, and builds the MediaPlayer
 * once; playBeepAndVibrate then relies on that cached decision. Methods that touch the player are
 * synchronized. Error handling either rebuilds the player or ends the activity, and close releases
 * the player.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Manages beeps and vibrations.
 */
public final class BeepManager implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = BeepManager.class.getSimpleName();

    /**
     * Player volume on a 0 to 1 scale, so the beep plays at a tenth of full level.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = false;
    /**
     * Cached result of shouldBeep. setBeepEnabled does not refresh it, so a change takes effect
     * only at the next updatePlayer call.
     */
    private boolean shouldPlayBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        updatePlayer();
    }

    /**
     * Returns a prepared player. If the sound cannot be loaded, it releases the player and returns
     * null, so callers must cope with a null player.
     */
    private MediaPlayer buildPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(ScannerResources.RawRes.zxing_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // Closed in finally so the descriptor is released even if setDataSource throws.
                file.close();
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            return null;
        }
    }

    private static boolean shouldBeep(boolean beepEnabled, Context context) {
        boolean shouldPlayBeep = beepEnabled;
        if (shouldPlayBeep) {
            AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Any ringer mode other than normal, such as silent or vibrate, suppresses the beep.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                shouldPlayBeep = false;
            }
        }
        return shouldPlayBeep;
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    @Override
    public synchronized void close() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public synchronized void playBeepAndVibrate() {
        // A null player, from a failed build or after close, silently skips the beep while
        // vibration still runs.
        if (shouldPlayBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Refreshes whether a beep should play and creates the {@link MediaPlayer} when it is needed and missing.
     */
    public synchronized void updatePlayer() {
        shouldPlayBeep = shouldBeep(beepEnabled, activity);
        if (shouldPlayBeep && this.mediaPlayer == null) {
            // The beep plays on the music stream, so its volume keys control it.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = buildPlayer(activity);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the beep has finished playing, rewind to queue up another one.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Server death ends the activity; any other error releases the broken player and rebuilds
        // it through updatePlayer.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            activity.finish();
        } else {
            mp.release();
            this.mediaPlayer = null;
            updatePlayer();
        }
        // Returning true marks the error as handled, so the completion listener is not invoked for
        // it.
        return true;
    }

}
