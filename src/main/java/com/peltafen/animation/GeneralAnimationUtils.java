package com.peltafen.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in from below or out downwards, by its own height.
 */
public class GeneralAnimationUtils {
    private static final long DURATION = 300;

    /**
     * Slides the view from its place down out of sight.
     */
    public static void moveViewToDown(Context context, View view, Animation.AnimationListener listener) {
        slide(view, 0f, 1f, listener);
    }

    /**
     * Slides the view up from below into its place.
     */
    public static void moveViewToTop(Context context, View view, Animation.AnimationListener listener) {
        slide(view, 1f, 0f, listener);
    }

    private static void slide(View view, float fromY, float toY, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
