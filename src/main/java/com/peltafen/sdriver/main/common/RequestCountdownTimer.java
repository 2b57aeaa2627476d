package com.peltafen.sdriver.main.common;

import android.os.CountDownTimer;

import unnamed.Trip;

/**
 * Subclasses supply onTick and onFinish; the request id ties the timer to a trip.
 */
public abstract class RequestCountdownTimer extends CountDownTimer {

    private int requestId;

    public RequestCountdownTimer(int requestUti, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.requestId = requestUti;
    }

    /**
     * @return the requestId
     */
    public int getRequestId() {
        return requestId;
    }

    /**
     * @param book chuyến cần kiểm tra
     * @return true nếu requestId của book trùng với requestId của timer, ngược lại, false
     */
    public boolean matches(Trip book) {
        // A null trip never matches.
        return book != null && book.getRequestId() == requestId;
    }

}
