/*
 * Hides the soft keyboard when a touch starts on the view it is attached to, and on release calls
 * performClick on views that are not clickable; it returns false on every path, so the touch is
 * never consumed.
 */
package com.peltafen.base.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * On touch ẩn đi bàn phím
 */
public class HideKeyboardOnTouchListener implements View.OnTouchListener {
    private InputMethodManager inputMethodManager;

    public HideKeyboardOnTouchListener(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Flag 0 asks for no extra hide options; the view's window token selects which
                // window's keyboard is hidden.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_UP:
                // Bù lại phần ko cho ViewClickListener nhận sự kiện
                if (!view.isClickable()) {
                    view.performClick();
                }
                break;
        }
        return false;
    }
}
