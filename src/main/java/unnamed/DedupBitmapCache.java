/*
 * Wraps another BitmapCache and forwards every call to it unchanged, except put. Before storing,
 * put looks for an existing key that the supplied comparator treats as equal to the new key. With
 * CacheKeys.keyComparator, that is a key with the same prefix but a different size.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

public class DedupBitmapCache implements BitmapCache {

    private final BitmapCache delegate;
    private final Comparator<String> comparator;

    public DedupBitmapCache(BitmapCache delegate, Comparator<String> comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return this.delegate.getBitmap(key);
    }

    @Override
    public Collection<String> keys() {
        return this.delegate.keys();
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Only the search and the getBitmap call on the match hold the delegate's lock. The final
        // put at the end runs outside it.
        synchronized (this.delegate) {
            String oldKey = null;
            for (String current : this.delegate.keys()) {
                // The scan stops at the first match, so at most one older key is handled per put.
                if (this.comparator.compare(key, current) == 0) {
                    oldKey = current;
                    break;
                }
            }

            if (oldKey != null) {
                this.delegate.getBitmap(oldKey);
            }
        }
        return this.delegate.put(key, value);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public Bitmap get(String key) {
        return this.delegate.get(key);
    }
}
