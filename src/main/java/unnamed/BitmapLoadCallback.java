/*
 * Callback that receives a loaded Bitmap together with the LoadOptions and ImageSource it came
 * from.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onLoaded(Bitmap bitmap, LoadOptions options, ImageSource source);
}
