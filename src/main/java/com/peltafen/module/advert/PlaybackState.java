/*
 * Four named playback states: NONE, PLAYING, PAUSE and FINISH.
 */
package com.peltafen.module.advert;

public enum PlaybackState {
	NONE, PLAYING, PAUSE, FINISH
}
