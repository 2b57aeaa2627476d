/*
 * Runs one HeatMapRequest on its own thread and passes the resulting point list, with the index it
 * was built with, back to the thread that constructed it. A Handler created in the constructor
 * carries the result, so TripListener.onTripsLoaded runs on that thread's looper.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseCallback;
import unnamed.HeatMapRequest;

public class TripFetchThread extends Thread implements Handler.Callback, ResponseCallback<HeatMapRequest.HeatMapResponse> {

    private static final int WHAT_RESULT = 1;

    private Handler handler;
    private HeatMapRequest.HeatMapParams request;
    private TripListener listener;

    private int index;

    public TripFetchThread(int position, HeatMapRequest.HeatMapParams heatMapParams, TripListener listener) {
        this.index = position;
        request = heatMapParams;
        this.listener = listener;
        handler = new Handler(this);
    }

    @Override
    public void onStart(int requestId) {
    }

    /**
     * Hands the loaded points to the handler's thread.
     */
    private void sendTrips(List<HeatMapRequest.HeatPoint> points) {
        handler.obtainMessage(WHAT_RESULT, points).sendToTarget();
    }

    @Override
    public void onError(int requestId, Throwable error) {
        // Errors send an empty list instead of nothing, so the listener still gets a reply.
        sendTrips(new ArrayList<>());
    }

    @Override
    public void onSuccess(int requestId, HeatMapRequest.HeatMapResponse response) {
        if (response == null) {
            onError(requestId, null);
            return;
        }

        sendTrips(response.points);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only result messages reach the listener. Returning false lets the Handler's own
        // handleMessage run as well.
        if (msg.what == WHAT_RESULT && listener != null) {
            List<HeatMapRequest.HeatPoint> points = (List<HeatMapRequest.HeatPoint>) msg.obj;
            listener.onTripsLoaded(index, points);
        }

        return false;
    }

    @Override
    public void run() {
        new HeatMapRequest(this).execute(request);
    }

    public interface TripListener {
        void onTripsLoaded(Integer index, List<HeatMapRequest.HeatPoint> trips);
    }

}
