package com.peltafen.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import unnamed.R;

/**
 * Popup as wide as the anchor, drawn at the anchor's top-left corner. Touching the popup dismisses
 * it.
 */
public class AnchoredPopup implements View.OnTouchListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View popupView;
    private View anchorView;

    public AnchoredPopup(Activity activity, View popupView, View anchorView) {
        this.activity = activity;
        this.popupView = popupView;
        this.anchorView = anchorView;
    }

    private void startShowAnimation(View targetView) {
        targetView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.view_anim_show));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        // The anchor must already be measured, or the width is 0. Each call creates a new window
        // and leaves any earlier one as it is.
        popupWindow = new PopupWindow(popupView, anchorView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        startShowAnimation(popupView);
        // will dismiss view if click outside of popup window
        popupWindow.setFocusable(true);
        // will dismiss at OnKeyListener if press back button
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Location of the anchor view
        int location[] = new int[2];
        // Window coordinates match what showAtLocation expects when the anchor supplies the window
        // token.
        anchorView.getLocationInWindow(location);
        // display popup at the top left of anchor view
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
        popupView.setOnTouchListener(this);
    }

    // will dismiss view when the popup view is touched
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so views inside the popup never receive it.
        dismiss();
        return true;
    }
}
