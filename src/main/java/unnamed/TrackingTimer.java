package unnamed;

import androidx.annotation.IntegerRes;

/**
 * Rate-limit key with a 30 × 1000 = 30,000 ms interval; its key is the ordinal, so reordering
 * constants changes keys.
 */
public enum TrackingTimer implements RateLimiter.RateLimitKey {
    AUTO_UPDATE_TRACKING_TIMER(30 * 1000L);

    @IntegerRes
    private long intervalMillis;

    TrackingTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public int getKey() {
        return ordinal();
    }
}
