package unnamed;

/**
 * Outcome of a trip in the history, by the server's code: 1 done, 2 cancelled, as in relogin.
 */
public enum TripStatus {
    DONE(1, R.color.green_main, R.string.trip_status_done),
    CANCEL(2, R.color.red_main, R.string.trip_status_cancel);

    private final int value;
    private final int colorRes;
    private final int titleRes;

    TripStatus(int value, int colorRes, int titleRes) {
        this.value = value;
        this.colorRes = colorRes;
        this.titleRes = titleRes;
    }

    /**
     * Null for a code no status has.
     */
    public static TripStatus fromValue(int value) {
        for (TripStatus status : values()) {
            if (status.value == value) return status;
        }
        return null;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
