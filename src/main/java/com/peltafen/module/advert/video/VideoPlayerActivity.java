/*
 * Plays one advert video in an activity and reports over the default EventBus how playback ends.
 * onCreate reads the video URI from the launch intent, and each onResume builds the player and its
 * controller once and starts playback. A later intent can swap the URI or ask the activity to
 * close. The controller calls back into markPlaying, markPaused and the finish methods. Each
 * finish path posts a FinishEvent with a reason code and then finishes, and a flag stops onStop
 * from posting a second STOPPED event after a nonzero reason has gone out.
 */
package com.peltafen.module.advert.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.module.advert.VideoPlayerController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.LogHelper;

/**
 * Full-screen Activity để phát quảng cáo video
 */
public class VideoPlayerActivity extends NavigationBackActivity  {
    /**
     * Read in onCreate, where a missing or empty value becomes "", and read again in
     * handleNewIntent.
     */
    public static final String VIDEO_ADVERT_FILE_PATH = "VIDEO_ADVERT_FILE_PATH";             // Đường dẫn file / advert URI
    public static final String VIDEO_ADVERT_END_REASON = "VIDEO_ADVERT_END_REASON";           // Mã kết thúc
    /**
     * When true in a new intent, the running activity closes as if back were pressed and reports
     * END_REASON_CLOSED.
     */
    public static final String VIDEO_ADVERT_FINISH_ACTIVITY = "VIDEO_ADVERT_FINISH_ACTIVITY"; // Yêu cầu finish

    // Trạng thái player
    public static final int STATE_PAUSED = 0;
    public static final int STATE_PLAYING = 1; // Mặc định

    // Lý do kết thúc
    public static final int END_REASON_STOPPED = 0;   // Activity bị dừng (onStop)
    public static final int END_REASON_COMPLETED = 1; // Video kết thúc
    public static final int END_REASON_CLOSED = 2;    // Bị đóng (nút back...)
    public static final int END_REASON_FORCED = 3;    // Bị buộc đóng
    /**
     * Set once a finish reason other than END_REASON_STOPPED (0) has been posted, so that the
     * onStop caused by finish() does not post a second FinishEvent.
     */
    private boolean isSendOtherReason = false;
    private ViewGroup rootView;
    /**
     * Both stay null until the first playAdvert, which creates player and controller together and
     * then keeps them for the activity's life.
     */
    private VideoPlayer player;
    private VideoPlayerController advertController;
    private String advertFilePath; // URI quảng cáo hiện tại
    /**
     * Only the first markPlaying posts a PlayStateEvent with started=true. Later calls only update
     * playState.
     */
    private boolean shouldNotifyPlaying = true; // Đã gửi trạng thái play lần đầu chưa
    private int playState = STATE_PLAYING; // Trạng thái player mặc định

    // --------------------------------------------------
    // LIFECYCLE
    // --------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        String ipFilePath = getIntent().getStringExtra(VIDEO_ADVERT_FILE_PATH);
        // Null and empty both become "", so later equals checks and playUri never receive null.
        advertFilePath = TextUtils.isEmpty(ipFilePath) ? "" : ipFilePath;
        setToolbarVisibility(View.GONE);
        // The player is later added straight onto the decor view, so it sits over the whole window
        // rather than inside a content layout.
        this.rootView = (ViewGroup) getWindow().getDecorView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playAdvert();
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(CommonUtils.newBuilder("VideoPlayerActivity onStop................ isSendOtherReason = ").append(isSendOtherReason).toString());
        super.onStop();
        // Playback is paused and fullscreen is dropped before deciding whether a STOPPED finish
        // must be posted.
        if (advertController != null) {
            advertController.pauseIfPlaying();
            advertController.setFullscreen(false);
        }
        // Example: back pressed → finishWithReason(2) sets the flag → finish() → onStop skips this
        // branch. Leaving with Home leaves the flag false, so the activity posts reason 0 and
        // finishes itself.
        if (!isSendOtherReason) {
            finishWithReason(END_REASON_STOPPED);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is hidden while the bus is still registered; unregistering follows.
        if (this.advertController != null) {
            this.advertController.hidePlayer();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing happens in finishWithReason after the CLOSED event is
        // posted.
        finishWithReason(END_REASON_CLOSED);
    }

    // --------------------------------------------------
    // PLAYER CONTROL
    // --------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoEvent(PlayVideoEvent playVideoEvent) {
        // Replies to a query with the current playState; started stays false, which sets it apart
        // from the one-time notice in postPlayState.
        PlayStateEvent playStateEvent = new PlayStateEvent();
        playStateEvent.state = playState;
        EventBus.getDefault().post(playStateEvent);
    }

    /**
     * Builds the view hidden (GONE), with autoplay on and controls hidden, using the advert URL
     * from AppSettings; it also assigns the player field itself.
     */
    protected VideoPlayer createPlayer() {
        AppSettings.AdvertisementConfig config = AppSettings.getAdvertisementConfig();
        player = new VideoPlayer(this, config);
        player.setClickable(true);
        player.setFocusable(true);
        player.setFocusableInTouchMode(true);
        player.setAutoPlay(true);
        player.setHideControls(true);
        player.setAdvertUrl(config.advertUrl);
        player.setVisibility(View.GONE);
        return player;
    }

    protected void playAdvert() {
        scheduleWakeApp("unknown", VideoPlayerActivity.class);
        // Both are null only on the first call; later resumes reuse the same player and
        // controller.
        if (this.advertController == null && this.player == null) {
            this.player = createPlayer();
            rootView.addView(this.player);
            this.advertController = new VideoPlayerController(this, this.player);
        }
        LogHelper.logDebug(CommonUtils.newBuilder("VideoPlayerActivity phát video quảng cáo: isPlaying = ").append(player.isPlaying()).append("; currentAdvertUrl = ").append(advertFilePath).toString());
        // Starts only when the player reports it is not playing, so a repeated onResume does not
        // restart the video.
        if (!player.isPlaying()) {
            advertController.playUri(true, advertFilePath);
        }
    }

    // --------------------------------------------------
    // CALLBACK TỪ PLAYER
    // --------------------------------------------------

    public void finishForced() {
        finishWithReason(END_REASON_FORCED);
    }

    public void finishOnClose() {
        finishWithReason(END_REASON_CLOSED);
    }

    public void finishOnComplete() {
        finishWithReason(END_REASON_COMPLETED);
    }

    public void markPlaying() {
        playState = STATE_PLAYING;
        if (this.shouldNotifyPlaying) {
            this.shouldNotifyPlaying = false;
            postPlayState();
        }
    }

    public void markPaused() {
        playState = STATE_PAUSED;
    }

    /**
     * Errors are reported with the same code as a back press.
     */
    public void finishOnError() {
        finishWithReason(END_REASON_CLOSED);
    }

    // --------------------------------------------------
    // PRIVATE HELPERS
    // --------------------------------------------------

    @Retention(RetentionPolicy.SOURCE)
    public @interface EndReason {
    }

    /**
     * Posts first, then calls finish(). Reason 0 (STOPPED) leaves the flag untouched because
     * onStop itself posts that value; message is never set here.
     */
    private void finishWithReason(@EndReason int reason) {
        if (reason != 0) {
            isSendOtherReason = true;
        }
        FinishEvent finishEvent = new FinishEvent();
        finishEvent.reason = reason;
        EventBus.getDefault().post(finishEvent);
        finish();
    }

    private void handleNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The finish request is checked before the URI, so an intent carrying both only closes the
        // activity.
        if (intent.getBooleanExtra(VIDEO_ADVERT_FINISH_ACTIVITY, false)) {
            onBackPressed();
            return;
        }
        String newUri = intent.getStringExtra(VIDEO_ADVERT_FILE_PATH);
        // A null or unchanged URI is ignored; an empty string that differs is accepted here,
        // unlike in onCreate. The controller is asked to pause first, since playAdvert only starts
        // a URI when the player reports it is not playing.
        if (newUri != null && !newUri.equals(this.advertFilePath)) {
            this.advertFilePath = newUri;
            if (this.advertController != null) {
                this.advertController.pauseIfPlaying();
            }
            playAdvert();
        }
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            LogHelper.logDebug("Đăng ký event bus VIDEO PLAYER ACTIVITY  .................");
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            LogHelper.logDebug("Hủy đăng ký event bus VIDEO PLAYER ACTIVITY .................");
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Posted at most once, from the first markPlaying; started=true marks it as the first-play
     * notice.
     */
    private void postPlayState() {
        PlayStateEvent playStateEvent = new PlayStateEvent();
        playStateEvent.started = true;
        playStateEvent.state = playState;
        EventBus.getDefault().post(playStateEvent);
    }

    // --------------------------------------------------
    // DATA CLASSES
    // --------------------------------------------------

    public static class FinishEvent {
        /**
         * Carries one of the END_REASON_* codes; finishWithReason leaves message unset.
         */
        public int reason;
        public String message;
    }

    public static class PlayVideoEvent {
        public int state = STATE_PLAYING;
    }

    public static class PlayStateEvent {
        /**
         * False on replies to PlayVideoEvent and true only on the first-play notice.
         */
        public boolean started = false;
        public int state = STATE_PLAYING;
    }
}
