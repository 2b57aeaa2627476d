package com.peltafen.base.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on an overlay to stop touches reaching the views beneath it.
 */
public class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // consume all touch input, to prevent from touching views below this layer.
        return true;
    }
}
