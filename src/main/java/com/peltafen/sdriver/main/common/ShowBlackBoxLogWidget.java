/*
 * Collapsible log panel: it inflates a layout with a scrolling text view and a floating button,
 * starts expanded, and the button toggles between expand and collapse. Both directions animate the
 * scroll view's vertical offset and alpha over animationDuration. A shared listener then sets the
 * button icon and the scroll view's visibility from the expanded flag. Callers feed text through
 * setLogText or the exposed text view.
 */
package com.peltafen.sdriver.main.common;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peltafen.widget.ExtendedTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.R;

public class ShowBlackBoxLogWidget extends RelativeLayout {
    private final int animationDuration = 300;
    private ExtendedTextView logTextView;
    private FloatingActionButton toggleButton;
    private ScrollView logScrollView;
    /**
     * The flag is set before each animation starts and read when it ends, so after rapid toggles
     * the latest value decides the final icon and visibility.
     */
    private boolean expanded;
    private Context context;

    public ShowBlackBoxLogWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShowBlackBoxLogWidget(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        RelativeLayout.inflate(context, R.layout.widget_show_blackbox_log, this);
        logScrollView = findViewById(R.id.ShowBlackBoxLog_scrollview);
        logTextView = findViewById(R.id.ShowBlackBoxLog_text_view);
        toggleButton = findViewById(R.id.ShowBlackBoxLog_button);

        expand();

        toggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    public FloatingActionButton getToggleButton() {
        return toggleButton;
    }

    public ExtendedTextView getLogTextView() {
        return logTextView;
    }

    public void collapse() {
        expanded = false;
        // Slides the panel up by its own measured height while fading out. Before the first
        // measure the height is 0, so it only fades. The view is set to GONE only when the
        // animation ends.
        logScrollView.animate().translationY(-logScrollView.getMeasuredHeight())
                .alpha(0.0f).setDuration(animationDuration)
                .setListener(new ToggleAnimatorListener()).start();
    }

    /**
     * An Integer is passed to setText(int), which treats it as a string resource id. A String is
     * shown as is. Null and any other type change nothing.
     */
    public <T> void setLogText(T logText) {
        if (logText == null) {
            return;
        }
        if (logText instanceof Integer) {
            logTextView.setText(Integer.parseInt(logText.toString()));
        } else if (logText instanceof String) {
            logTextView.setText(logText.toString());
        }
    }

    public void expand() {
        expanded = true;
        // Made visible before the animation, so the fade-in can be seen. The collapse path hides
        // the view only at the end.
        logScrollView.setVisibility(View.VISIBLE);
        logScrollView.animate().translationY(0).alpha(1.0f)
                .setDuration(animationDuration).setListener(new ToggleAnimatorListener()).start();
    }

    private class ToggleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Icon and visibility follow the flag, not the direction of the animation that just
            // ended.
            if (expanded) {
                toggleButton.setImageResource(R.drawable.ic_remove);
                logScrollView.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setImageResource(R.drawable.ic_menu_about);
                logScrollView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
}
