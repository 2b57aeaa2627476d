/*
 * Relays volume changes reported by VolumeObserver into the activity's volume field, the value
 * SoundModeHelper.resetVolume later writes back; the stream type is ignored.
 */
package com.peltafen.sdriver.general;

import com.peltafen.base.base.BaseActivity;

public final class ActivityVolumeListener implements VolumeObserver.VolumeChangeListener {

    public final BaseActivity activity;

    public ActivityVolumeListener(BaseActivity fragment) {
        this.activity = fragment;
    }

    @Override
    public final void onVolumeChanged(int streamType, int volume) {
        activity.volume = volume;
    }
}
