package com.peltafen.base.map;

import android.view.ScaleGestureDetector;

public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /**
     * Mục đích: Lớp xử lý sự kiện zoom bản đồ.
     * <p/>
     * onScaleBegin: scaleChanges = 0
     * onScale: scaleChanges++
     * onScaleEnd: passes scaleChanges <= 1 to the host
     */

    private MapCallbacks host;
    private int scaleChanges = 0;

    public ZoomGestureListener(MapCallbacks host) {
        this.host = host;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        host.notifyZoomGesture(true);
        scaleChanges++;
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The begin and every scale step report true to the host. Only the end can report false.
        host.notifyZoomGesture(true);
        scaleChanges = 0;
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // At the end, a gesture with at most one scale step reports true, and any longer pinch
        // reports false.
        host.notifyZoomGesture(scaleChanges <= 1);
        super.onScaleEnd(detector);
    }

}
