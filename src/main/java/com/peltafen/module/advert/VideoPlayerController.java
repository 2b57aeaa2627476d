/*
 * Connects a VideoPlayer to its VideoPlayerActivity. The controller loads sources into the player,
 * switches it between fullscreen and a smaller layout, and reports player events back to the
 * activity. The constructor registers this object as the player's listener, so the activity's
 * playing, paused and finish calls are made from the callbacks below. Each play method sets
 * fullscreen first, passes a list of URIs to setSources, and then makes the player visible.
 * setFullscreen also flips the window's system UI flags, so it depends on not being applied twice
 * for the same mode.
 */
package com.peltafen.module.advert;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RawRes;

import com.peltafen.module.advert.video.VideoPlayer;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.module.advert.video.VideoPlayerListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.R;

public class VideoPlayerController implements VideoPlayerListener {

	private static final String RESOURCE_URI_PREFIX = "android.resource://";
	
	private VideoPlayer videoPlayer;
	
	private VideoPlayerActivity activity;

	/**
	 * The listener is registered immediately, so every player event from then on reaches this
	 * controller.
	 */
	public VideoPlayerController(final VideoPlayerActivity activity, final VideoPlayer videoPlayer) {
		this.activity = activity;
		this.videoPlayer = videoPlayer;
		videoPlayer.setListener(this);
	}

	/**
	 * Only RelativeLayout and FrameLayout params are adjusted, and any other params type is left
	 * unchanged. The smaller size and margin come from dimension resources.
	 */
	private void updateLayoutParams(final boolean fullScreen) {
		final LayoutParams lp = videoPlayer.getLayoutParams();
		final int w = activity.getResources().getDimensionPixelSize(R.dimen.video_player_width_small);
		final int h = activity.getResources().getDimensionPixelSize(R.dimen.video_player_height_small);
		final int margin = activity.getResources().getDimensionPixelSize(R.dimen.distance_sixteen_dp);
		if (lp instanceof RelativeLayout.LayoutParams) {
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
			if (fullScreen) {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.setMargins(0, 0, 0, 0);
			} else {
				params.width = w;
				params.height = h;
				params.setMargins(margin, margin, margin, margin);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			videoPlayer.setLayoutParams(params);
		} else if (lp instanceof FrameLayout.LayoutParams) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
			if (fullScreen) {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.setMargins(0, 0, 0, 0);
			} else {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.setMargins(margin, margin, margin, margin);
				params.gravity = Gravity.BOTTOM | Gravity.END;
			}
			videoPlayer.setLayoutParams(params);
		}
	}

	private void fillParent(final boolean fill) {
		// Sets width and height to MATCH_PARENT and reapplies the params so the view relayouts.
		final LayoutParams lp = videoPlayer.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		videoPlayer.setLayoutParams(lp);
	}

	@Override
	public void onBufferingUpdate(final VideoPlayer player, final int percent) {
	}

	@Override
	public void onStateChanged(final int state) {
	}

	@Override
	public void onPrepared(final VideoPlayer player) {
	}

	@Override
	public void onPlayerError(final VideoPlayer player, final int what, final Exception e) {
		// An error hides the player and makes the activity finish at once.
		hidePlayer();
		activity.finishForced();
	}

	@Override
	public void onMediaSet(final VideoPlayer player, final Uri uri) {
	}

	@Override
	public void onStarted(final VideoPlayer player) {
		activity.markPlaying();
	}

	@Override
	public void onSeekComplete(final VideoPlayer player) {
	}

	@Override
	public void onPaused(final VideoPlayer player) {
		// An ended player is stopped. Otherwise the pause holds. In both cases the view goes back
		// to fullscreen.
		if (player.isEnded()) {
			player.stopPlayback();
		}
		setFullscreen(true);
	}

	@Override
	public void onResumed(final VideoPlayer player) {
		activity.markPlaying();
	}

	@Override
	public void onStopped(final VideoPlayer player) {
		activity.markPaused();
	}

	@Override
	public void onCompleted(final VideoPlayer player) {
		// Completion hides the player and lets the activity run its end-of-playback finish.
		hidePlayer();
		activity.finishOnComplete();
	}

	@Override
	public void onBufferingStarted(final VideoPlayer player) {
	}

	public void hidePlayer() {
		// Acts only while the player is fullscreen: it pauses, leaves fullscreen and hides the
		// view. A player that is already small is left as it is.
		if (videoPlayer != null && videoPlayer.isFullscreen()) {
			videoPlayer.pause();
			setFullscreen(false);
			videoPlayer.setVisibility(View.GONE);
		}
	}

	public void playRawResource(final boolean fullscreen, @RawRes final int rawRes) {
		// Fullscreen is set before the sources so the player has its final mode when playback is
		// shown.
		setFullscreen(fullscreen);
		// Playing video from raw file
		final Uri uri = Uri.parse(RESOURCE_URI_PREFIX + activity.getPackageName() + "/" + rawRes);
		final ArrayList<Uri> uris = new ArrayList<>();
		uris.add(uri);
		videoPlayer.setSources(uris);
		showPlayer();
	}

	public void playUri(final boolean fullscreen, final String result) {
		// A null or empty string returns before fullscreen changes, so the player is left
		// untouched.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		setFullscreen(fullscreen);
		final Uri uri = Uri.parse(result);
		final ArrayList<Uri> uris = new ArrayList<>();
		uris.add(uri);
		videoPlayer.setSources(uris);
		showPlayer();
	}

	public void playFiles(final boolean fullscreen, final File... fileList) {
		setFullscreen(fullscreen);
		// Fullscreen has already been applied when this check returns. Null entries are skipped,
		// so an all-null array passes an empty list to setSources.
		if (fileList == null || fileList.length == 0) {
			return;
		}
		final ArrayList<Uri> uris = new ArrayList<>();
		for (final File file : fileList) {
			if (file == null) {
				continue;
			}
			uris.add(Uri.fromFile(file));
		}
		videoPlayer.setSources(uris);
		showPlayer();
	}

	public void setFullscreen(final boolean fullscreen) {
		// Returns early when the mode already matches, because the XOR below would otherwise flip
		// the system UI flags back.
		if (fullscreen == videoPlayer.isFullscreen()) {
			return;
		}

		if (fullscreen) {
			// Entering fullscreen hides a visible controller while playing and shows it while
			// stopped. Leaving fullscreen always hides it.
			if (videoPlayer.isPlaying()) {
				if (videoPlayer.isControllerVisible()) {
					videoPlayer.hideController();
				}
			} else {
				videoPlayer.showController();
			}
		} else {
			videoPlayer.hideController();
		}

		videoPlayer.setFullscreenMode(fullscreen);

		// Toggle the immersive fullscreen flags
		final int flags = activity.getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_FULLSCREEN ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);

		if (! fullscreen) {
			// Leaving fullscreen then overrides the toggled value with SYSTEM_UI_FLAG_VISIBLE.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		// Visibility follows what the player reports after setFullscreenMode, not the argument.
		if (videoPlayer.isFullscreen()) {
			videoPlayer.setControlsVisibility(View.VISIBLE);
			videoPlayer.setProgressVisibility(View.VISIBLE);
		} else {
			videoPlayer.setControlsVisibility(View.GONE);
			videoPlayer.setProgressVisibility(View.GONE);
		}

		fillParent(videoPlayer.isFullscreen());
	}

	public void showPlayer() {
		if (videoPlayer.getVisibility() != View.VISIBLE) {
			videoPlayer.setVisibility(View.VISIBLE);
		}
	}

	public void pauseIfPlaying() {
		// The null check lets this be called safely before the player is assigned.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.pause();
		}
	}

}
