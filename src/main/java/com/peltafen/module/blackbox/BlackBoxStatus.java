/*
 * Mutable pair of connection state and numeric reason, defaulting to HW_TURN_OFF with reason 0,
 * posted on EventBus as a status update.
 */
package com.peltafen.module.blackbox;

import static com.peltafen.module.blackbox.BlackboxState.HW_TURN_OFF;

public class BlackBoxStatus {

    public BlackboxState status = HW_TURN_OFF;

    public int reason = 0;

    /**
     * Copies both fields, giving a snapshot that later changes to the source do not affect.
     */
    public void copyFrom(BlackBoxStatus other) {
        this.status = other.status;
        this.reason = other.reason;
    }

    public BlackBoxStatus() {

    }

    public BlackBoxStatus(BlackboxState status) {
        this.status = status;
    }

    public BlackBoxStatus(BlackboxState status, int reason) {
        this.status = status;
        this.reason = reason;
    }
}
