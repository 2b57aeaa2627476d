package com.peltafen.sdriver.main.common;

public final class RangeChecks {

    public static boolean isValidRange(int value, int level) {
        return value >= level && value != 65535 && value > 0 && level > 0;
    }
}
