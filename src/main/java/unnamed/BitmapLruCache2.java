/*
 * Adds use-count bookkeeping on top of SizeLimitedBitmapCache, which calls evict and sizeOf when
 * it needs space. put starts a bitmap at 0, get increments it, remove and clear drop it, and evict
 * removes and returns the lowest count.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bitmap cache that keeps weak references and counts how often each bitmap
 * is read; the least used bitmap is evicted first.
 */
public class BitmapLruCache2 extends SizeLimitedBitmapCache {
	/**
	 * Keyed by the Bitmap object, not the string key, so the counts follow the value across
	 * lookups.
	 */
	private final Map<Bitmap, Integer> useCounts = Collections
			.synchronizedMap(new HashMap<Bitmap, Integer>());

	public BitmapLruCache2(int maxSize) {
		super(maxSize);
	}

	@Override
	public Bitmap remove(String key) {
		// The bitmap is fetched before removal so its counter can be found and dropped too.
		Bitmap bitmap = super.get(key);
		if (bitmap != null) {
			useCounts.remove(bitmap);
		}
		return super.remove(key);
	}

	@Override
	public boolean put(String key, Bitmap value) {
		if (super.put(key, value)) {
			// New entries start at 0, so a just-added bitmap is among the first eviction
			// candidates.
			useCounts.put(value, 0);
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		useCounts.clear();
		super.clear();
	}

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}

	@Override
	protected int sizeOf(Bitmap value) {
		// Bytes per row times rows. For example, a 100×50 ARGB_8888 bitmap has 400-byte rows, so
		// 400×50 = 20000.
		final int bitmapBytes = value.getRowBytes();
		return value.getHeight() * bitmapBytes;
	}

	@Override
	protected Bitmap evict() {
		Bitmap firstItem = null;
		Integer firstCount = null;
		Bitmap bitmap;
		Integer count;
		Set<Map.Entry<Bitmap, Integer>> sets = useCounts.entrySet();
		// Iterating a synchronizedMap requires holding its lock. The strict < keeps the first
		// entry found on ties. An empty map yields null.
		synchronized (useCounts) {
			for (Map.Entry<Bitmap, Integer> entry : sets) {
				if (firstItem == null) {
					firstItem = entry.getKey();
					firstCount = entry.getValue();
				} else {
					bitmap = entry.getKey();
					count = entry.getValue();
					if (count < firstCount) {
						firstItem = bitmap;
						firstCount = count;
					}
				}
			}
		}
		useCounts.remove(firstItem);

		return firstItem;
	}

	@Override
	public Bitmap get(String key) {
		Bitmap value = super.get(key);
		if (value != null) {
			Integer useCount = useCounts.get(value);
			// Only bitmaps already tracked are counted, so a value put through another path is
			// never added here.
			if (useCount != null) {
				useCounts.put(value, useCount + 1);
			}
		}
		return value;
	}
}
