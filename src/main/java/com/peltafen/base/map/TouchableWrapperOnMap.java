/*
 * FrameLayout placed around the map view that reports touch events to its Context before passing
 * them on unchanged. The Context must implement both listener interfaces; otherwise, the
 * constructor throws a ClassCastException whose message is the context's string.
 */
package com.peltafen.base.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapperOnMap extends FrameLayout {

    /**
     * Mục đích: Quản lý sự kiện chạm lên bản đồ. /
     */

    private OnTouchStartListener startListener;
    private OnTouchEndListener endListener;

    public TouchableWrapperOnMap(Context context) {
        super(context);
        try {
            startListener = (OnTouchStartListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
        try {
            endListener = (OnTouchEndListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() is not masked, so multi-touch pointer events match no case and only reach
        // super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startListener.onTouch(ev);
                break;
            case MotionEvent.ACTION_UP:
                endListener.onTouch(ev);
                break;
            // Moves also go to the start listener, so it fires repeatedly during a drag.
            case MotionEvent.ACTION_MOVE:
                startListener.onTouch(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnTouchStartListener {
        void onTouch(MotionEvent ev);
    }

    public interface OnTouchEndListener {
        void onTouch(MotionEvent ev);
    }
}
