/*
 * Decides when a video advertisement starts during a trip. The caller feeds elapsed time through
 * addElapsed; once the total exceeds the configured start time in seconds, the player's title is
 * set to the raw video's resource URI and the state becomes PLAYING. pause and resume move between
 * NONE and PAUSE only, and stop, finish and finishVideo all end in FINISH, first telling the
 * player activity to finish if the ad was playing. start returns to NONE with zero elapsed time.
 */
package unnamed;

import android.content.Intent;

import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.AppSettings.AdvertisementConfig;

public class VideoAdController {

    private MainActivity mainActivity;

    private AdvertisementConfig advertConfig;

    private AdState state;

    /**
     * Thời gian đã chờ
     */
    private int elapsedMs;

    private final int DURATION_MS = 3000;

    /**
     * addElapsed treats -1 as no video and goes straight to FINISH.
     */
    private int videoId;

    private int unusedCounter;

    public VideoAdController(MainActivity mainActivity, AdvertisementConfig config) {
        state = AdState.NONE;
        elapsedMs = 0;
        videoId = -1;
        unusedCounter = 0;
        this.mainActivity = mainActivity;
        this.advertConfig = config;
        videoId = UiUtils.getRawResourceId(mainActivity, mainActivity.getString(R.string.video_advert));
    }

    public void finishVideo() {

        // Only a playing ad has a player to close; CLEAR_TOP delivers the finish extra to an
        // existing player instance.
        if (state == AdState.PLAYING) {
            Intent intent = new Intent(mainActivity, VideoPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(VideoPlayerActivity.VIDEO_ADVERT_FINISH_ACTIVITY, true);
            mainActivity.startActivity(intent);
        }
        state = AdState.FINISH;
    }

    public void reset() {
    }

    public void stop() {
        finishVideo();
    }

    /**
     * A new trip counts down from zero again.
     */
    public void start(String bookId) {
        state = AdState.NONE;
        elapsedMs = 0;
    }

    public void stop(String bookId) {
        stop();
    }

    public void finish() {
        finishVideo();
    }

    public void hold() {
        pause();
    }

    public void addElapsed(int timeMs) {
        // Time accumulates only in NONE, so a paused, playing or finished ad doesn't advance its
        // countdown.
        if (state == AdState.PLAYING || state == AdState.FINISH || state == AdState.PAUSE) {
            return;
        }
        elapsedMs += timeMs;
        // Strictly greater: with a start time of 10, the threshold is 10000 ms, so 1000 ms ticks
        // trigger on the eleventh call, when the total reaches 11000.
        if (elapsedMs > advertConfig.getStartTime() * 1000) {
            if (videoId == -1) {
                state = AdState.FINISH;
                return;
            }
            mainActivity.getPresenter().setAdvertTitle(getTitle());
            state = AdState.PLAYING;
        }
    }

    /**
     * The player's path of the raw video.
     */
    private String getTitle() {
        // Builds an android.resource URI from the package name and the numeric raw resource id.
        return "android.resource://" + mainActivity.getPackageName() + "/" + videoId;
    }

    public void pause() {
        // A playing or finished ad can't be paused.
        if (state == AdState.FINISH || state == AdState.PLAYING) {
            return;
        }
        state = AdState.PAUSE;
    }

    public void resume() {
        // FINISH is left only through start or setState.
        if (state == AdState.FINISH) {
            return;
        }
        // From NONE or PLAYING the state stays unchanged.
        if (state == AdState.PAUSE) {
            state = AdState.NONE;
        }
    }

    /**
     * Sets the state directly, without any of the transition checks above.
     */
    public void setState(AdState state) {
        this.state = state;
    }

    public enum AdState {
        NONE, PLAYING, PAUSE, FINISH
    }
}
