package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Memory cache that evicts bitmaps in the order they were added.
 */
public class BitmapLruCache extends LruMemoryCache {

	/**
	 * Cached bitmaps in insertion order
	 */
	private final List<Bitmap> recycled = Collections.synchronizedList(new LinkedList<Bitmap>());

	/**
	 * 最大キャッシュサイズを指定するコンストラクタ
	 * @param maxSize 最大キャッシュサイズ
	 */
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Remove Bitmap with specific key
	 * @param key to be removed
	 * @return Bitmap
	 */
	@Override
	public Bitmap a(String key) {
		// Looked up before removal so the bitmap also leaves the insertion-order list.
		Bitmap value = super.get(key);
		if (value != null) {
			recycled.remove(value);
		}
		return super.a(key);
	}

	/**
	 * Put Bitmap with specific key
	 * @param key Specific key
	 * @param value Bitmap
	 * @return whether the bitmap was stored
	 */
	@Override
	public boolean c(String key, Bitmap value) {
		if (super.c(key, value)) {
			// Added to the order list only when the parent actually stored the bitmap.
			recycled.add(value);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * clear all
	 */
	@Override
	public void clear() {
		recycled.clear();
		super.clear();
	}

	@Override
	protected Reference<Bitmap> d(Bitmap value) {
		// Values are held through weak references.
		return new WeakReference<Bitmap>(value);
	}

	@Override
	protected int e(Bitmap value) {
		// Size in bytes is row bytes times rows, e.g. 400 × 100 = 40000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected Bitmap g() {
		// Returns the earliest added bitmap still listed; an empty list throws
		// IndexOutOfBoundsException.
		return recycled.remove(0);
	}

}
