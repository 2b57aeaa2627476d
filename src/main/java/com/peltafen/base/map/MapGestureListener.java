/*
 * Handles taps and drags on the map for a MapCallbacks host. A double tap zooms in one level with
 * animation, and scroll moves and fling releases are forwarded to scrollListener when it is
 * non-null. Zoom gestures are switched off on the second tap's down event and switched back on
 * when the zoom animation ends.
 */
package com.peltafen.base.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Mục đích: Lớp xử lý sự kiện chạm lên bản đồ.
     */

    // While false, double-tap events are consumed without zooming in.
    private boolean enabled = true;
    private MapCallbacks host;
    private MapScrollListener scrollListener;

    public MapGestureListener(MapCallbacks host) {
        this.host = host;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (!enabled) {
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Turning off zoom gestures here keeps the map's own double-tap zoom from adding a
                // second zoom on top of the animated one.
                host.getUiSettings().setZoomGesturesEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                host.getGoogleMap().animateCamera(CameraUpdateFactory.zoomIn(), new GoogleMap.CancelableCallback() {
                    // Both cancel and finish restore zoom gestures, so an interrupted animation
                    // does not leave them disabled.
                    @Override
                    public void onCancel() {
                        host.notifyZoomGesture(true);
                        host.getUiSettings().setZoomGesturesEnabled(true);
                    }

                    @Override
                    public void onFinish() {
                        host.notifyZoomGesture(true);
                        host.getUiSettings().setZoomGesturesEnabled(true);
                    }
                });
                break;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only ACTION_MOVE events reach the listener; all other events just return true.
        if (scrollListener != null && e2.getAction() == MotionEvent.ACTION_MOVE) {
            return scrollListener.onScroll();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scrollListener != null && e2.getAction() == MotionEvent.ACTION_UP) {
            scrollListener.onFling();
        }
        return true;
    }
}
