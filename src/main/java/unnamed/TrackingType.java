/*
 * Maps numeric tracking codes to modes, each flagged for GPS use and for two-way operation.
 */
package unnamed;

public enum TrackingType {
    NONE(0),
    FIX(1),
    GPS(2, true),
    SIGN_BLACKBOX(3, true),
    BLACKBOX(4, true),
    BB_GPS_MB(5, true),
    CLOCK(6),
    CLOCK_MB(7, true, true),
    CLOCK_TWO_WAY(8, true, true),
    LONG_WAY(9, true, true),
    BACK_WAY(10, true),
    OFF_WAY(11,true),
    CAR_TWO_WAY(12, true, true),
    TAXI_TWO_WAY(13, true, true),
    DRIVER_INPUT(14, false);

    private int code;
    private boolean withGps = false;
    private boolean bidirectional = false;

    /**
     * The shorter constructors chain to the full one with missing flags set to false, so
     * DRIVER_INPUT(14, false) matches a plain code-only constant.
     */
    TrackingType(int code) {
        this(code, false, false);
    }

    TrackingType(int code, boolean withGps) {
        this(code, withGps, false);
    }

    TrackingType(int code, boolean withGps, boolean bidirectional) {
        this.code = code;
        this.withGps = withGps;
        this.bidirectional = bidirectional;
    }

    public int getCode() {
        return code;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public boolean isWithGps() {
        return withGps;
    }

    /**
     * Linear scan over all values. An unknown code falls back to NONE, so fromCode(8) gives
     * CLOCK_TWO_WAY while fromCode(99) gives NONE, just like fromCode(0).
     */
    public static TrackingType fromCode(int code) {
        TrackingType[] types = TrackingType.values();
        for (TrackingType type : types) {
            if (code == type.getCode()) {
                return type;
            }
        }
        return NONE;
    }
}
