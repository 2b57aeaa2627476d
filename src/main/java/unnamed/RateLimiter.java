package unnamed;

import android.util.SparseArray;

/**
 * Keeps one bucket per key, holding the time the keyed action last ran.
 */
public class RateLimiter {

    private final SparseArray<RateLimitBucket> buckets = new SparseArray<>();

    public void putBucket(RateLimitKey key, RateLimitBucket bucket) {
        buckets.put(key.getKey(), bucket);
    }

    public interface RateLimitKey {
        long getIntervalMillis();

        int getKey();
    }

    public static class RateLimitBucket {
        public long lastTimeMillis;

        public RateLimitBucket(long lastTimeMillis) {
            this.lastTimeMillis = lastTimeMillis;
        }
    }
}
