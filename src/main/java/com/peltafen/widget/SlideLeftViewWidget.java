/*
 * Slides a supplied panel off to the left and back when a floating action button is tapped,
 * turning the button to 180 degrees and back to 0 as it goes. The state field records which way
 * the panel was last sent. onClick reads it to pick the direction, and the shared end listener
 * reads it again when the animation finishes to show or hide the panel. setSlideView must be
 * called before the button is tapped, since both animations act on slideView.
 */
package com.peltafen.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.R;
import unnamed.UiUtils;

public class SlideLeftViewWidget extends RelativeLayout implements View.OnClickListener {

    private final int animationDuration = 300;

    private static final int STATE_SHOWN = 0;

    private static final int STATE_HIDDEN = 1;

    private ViewGroup slideView;

    private FloatingActionButton toggleButton;

    @SlideState
    private int state;

    private SlideListener listener;

    public SlideLeftViewWidget(Context context) {
        super(context);
        initViews();
    }

    public SlideLeftViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_slide_left_view, this);
        toggleButton = findViewById(R.id.widget_slide_left_float_action_button);
        toggleButton.setOnClickListener(this);
    }

    public void setSlideView(ViewGroup slideView) {
        if (slideView == null) return;
        this.slideView = slideView;
        UiUtils.showView(slideView);
        state = STATE_SHOWN;
    }

    /**
     * Moves the panel left by its full measured width over 300 ms. The state flips immediately, so
     * the end listener hides the panel once the move finishes.
     */
    public void slideOut() {
        toggleButton.animate()
                .rotation(180)
                .setDuration(animationDuration)
                .start();

        slideView.animate().translationX(-slideView.getMeasuredWidth())
                .setDuration(animationDuration)
                .setListener(new AnimationEndListener()).start();

        state = STATE_HIDDEN;
    }

    public void setListener2(SlideListener listener) {
        this.listener = listener;
    }

    public void slideIn() {
        toggleButton.animate()
                .rotation(0)
                .setDuration(animationDuration)
                .start();

        slideView.animate().translationX(0)
                .setDuration(animationDuration)
                .setListener(new AnimationEndListener()).start();
        state = STATE_SHOWN;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.widget_slide_left_float_action_button) {
            if (state == STATE_SHOWN) {
                slideOut();
                // Listeners are told when the animation starts, not when it ends.
                if (listener != null) listener.onHidden(v);
            } else if (state == STATE_HIDDEN) {
                // The panel is made visible before it slides back, because the end of slideOut hid
                // it.
                UiUtils.showView(slideView);
                slideIn();
                if (listener != null) listener.onShown(v);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SlideState {
    }

    private class AnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Checks state at the end of the animation rather than at its start, so after a tap
            // mid-animation the latest direction decides visibility.
            if (state == STATE_SHOWN) {
                UiUtils.showView(slideView);
            } else if (state == STATE_HIDDEN) {
                UiUtils.hideView(slideView);
            }
        }
    }

    public interface SlideListener {
        void onShown(View view);

        void onHidden(View view);
    }
}
