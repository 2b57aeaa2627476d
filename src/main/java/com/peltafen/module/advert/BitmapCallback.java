/*
 * Receives each image load's result, which may be null.
 */
package com.peltafen.module.advert;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
}
