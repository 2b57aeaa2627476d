package com.peltafen.sdriver.main.common;

/**
 * Changes shown on the trip screen: the way (and full screen), the turn and the fare.
 */
public interface VoidClickListener {
    void onWayChanged(int way, int fullScreen);

    void onTurnChanged(int turn, int status);

    void onFareChanged(int fareStatus, int fareMileage);
}
