/*
 * Bit-flag request types with codes 0 through 7. Each constant uses the one-argument constructor,
 * so each has value 1.
 */
package com.peltafen.sdriver.main.common;

import unnamed.BitOps;

public enum TripRequestType implements BitOps.BitFlag {

    WAIT_DRV_CANCEL(0),
    WAIT_DRV_ACCEPT(0x1),
    WAIT_OPR_CANCEL(0x2),
    WAIT_OPR_ACCEPT(0x3),
    GOING_CANCEL(0x4),
    GOING_CATCHED_USER(0x5),
    MANUAL_TRIP_CREATE(0x6),
    GOING_CALL_GUEST(0x7);

    /**
     * The constructor always overwrites this initializer.
     */
    public int value = 0x1;

    public int code;

    TripRequestType(int code, int value) {
        this.code = code;
        this.value = value;
    }

    TripRequestType(int code) {
        this(code, 0x1);
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public int getCode() {
        return code;
    }
}
