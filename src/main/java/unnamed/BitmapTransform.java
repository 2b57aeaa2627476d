package unnamed;

import android.graphics.Bitmap;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface BitmapTransform {
    /**
     * transform input
     *
     * @param bmp the input bitmap
     * @return transformed bitmap
     */
    Bitmap transform(Bitmap bmp);
}
