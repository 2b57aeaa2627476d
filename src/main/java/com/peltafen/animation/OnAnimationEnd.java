package com.peltafen.animation;

import android.view.animation.Animation;

/**
 * An animation listener for callers that only need the end.
 */
public abstract class OnAnimationEnd implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
