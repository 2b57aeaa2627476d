package com.peltafen.module.advert.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.peltafen.module.advert.PlaybackState;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;

/**
 * Advert video view: plays its sources one after another, the whole list config.repeat times
 * (0 repeats for ever), and reports every playback event to its VideoPlayerListener.
 */
public class VideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private final AppSettings.AdvertisementConfig config;
    private final VideoView videoView;
    private final FrameLayout controls;
    private final ImageButton playPauseButton;
    private final ProgressBar progress;
    private VideoPlayerListener listener;
    private List<Uri> sources = new ArrayList<>();
    private int index;
    private int rounds;
    private boolean autoPlay;
    private boolean hideControls;
    private boolean fullscreen;
    private boolean ended;
    private String advertUrl;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            progress.setMax(Math.max(videoView.getDuration(), 0));
            progress.setProgress(videoView.getCurrentPosition());
            if (videoView.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public VideoPlayer(Context context, AppSettings.AdvertisementConfig config) {
        super(context);
        this.config = config;
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The controls layer holds a play/pause button in the middle.
        controls = new FrameLayout(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        controls.addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        // A tap opens the advertiser's page.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(advertUrl)) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Hides the controls once playback starts. */
    public void setHideControls(boolean hideControls) {
        this.hideControls = hideControls;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public void setSources(List<Uri> uris) {
        sources = new ArrayList<>(uris);
        index = 0;
        rounds = 0;
        if (!sources.isEmpty()) {
            open(sources.get(0));
        }
    }

    private void open(Uri uri) {
        ended = false;
        videoView.setVideoURI(uri);
        listener.onMediaSet(this, uri);
    }

    public boolean hasSource() {
        return !sources.isEmpty();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreenMode(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void start() {
        ended = false;
        videoView.start();
        post(progressTicker);
        if (hideControls) {
            hideController();
        }
        listener.onStarted(this);
        listener.onStateChanged(PlaybackState.PLAYING.ordinal());
    }

    public void resume() {
        videoView.start();
        post(progressTicker);
        listener.onResumed(this);
        listener.onStateChanged(PlaybackState.PLAYING.ordinal());
    }

    public void pause() {
        videoView.pause();
        listener.onPaused(this);
        listener.onStateChanged(PlaybackState.PAUSE.ordinal());
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        listener.onStopped(this);
        listener.onStateChanged(PlaybackState.NONE.ordinal());
    }

    public boolean isControllerVisible() {
        return playPauseButton.getVisibility() == View.VISIBLE;
    }

    public void showController() {
        playPauseButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setVisibility(View.VISIBLE);
    }

    public void hideController() {
        playPauseButton.setVisibility(View.GONE);
    }

    public void setControlsVisibility(int visibility) {
        controls.setVisibility(visibility);
    }

    public void setProgressVisibility(int visibility) {
        progress.setVisibility(visibility);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                progress.setSecondaryProgress(progress.getMax() * percent / 100);
                listener.onBufferingUpdate(VideoPlayer.this, percent);
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(VideoPlayer.this);
            }
        });
        listener.onPrepared(this);
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Next source; after the last one the list starts again until config.repeat rounds are done.
        index++;
        if (index >= sources.size()) {
            index = 0;
            rounds++;
            if (config.repeat != 0 && rounds >= config.repeat) {
                ended = true;
                listener.onCompleted(this);
                listener.onStateChanged(PlaybackState.FINISH.ordinal());
                return;
            }
        }
        open(sources.get(index));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onPlayerError(this, what, new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onBufferingStarted(this);
        }
        return false;
    }
}
