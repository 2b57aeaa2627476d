/*
 * Callbacks that a VideoPlayer reports to its owner: steps from prepare through start, pause,
 * resume, stop and completion, plus seek and buffering progress, media changes, raw state changes
 * and errors with their code and exception.
 */
package com.peltafen.module.advert.video;

import android.net.Uri;

public interface VideoPlayerListener {
    void onPrepared(VideoPlayer player);

    void onStarted(VideoPlayer player);

    void onPaused(VideoPlayer player);

    void onResumed(VideoPlayer player);

    void onMediaSet(VideoPlayer player, Uri uri);

    void onStopped(VideoPlayer player);

    void onCompleted(VideoPlayer player);

    void onSeekComplete(VideoPlayer player);

    void onBufferingStarted(VideoPlayer player);

    void onBufferingUpdate(VideoPlayer player, int percent);

    void onStateChanged(int state);

    void onPlayerError(VideoPlayer player, int error, Exception exception);
}
