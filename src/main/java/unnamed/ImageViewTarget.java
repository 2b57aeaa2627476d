/*
 * Puts a loaded image into an ImageView: bitmaps and drawables are set on the view, and animated
 * drawables are started. When the base class reports no usable size, the size used for loading
 * falls back to the view's maximum width or height. Those maxima are read by reflection from
 * ImageView's private fields.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class ImageViewTarget extends BaseViewTarget {
    public ImageViewTarget(ImageView view) {
        super(view);
    }

    public ImageViewTarget(ImageView view, boolean waitForLayout) {
        super(view, waitForLayout);
    }
    @Override
    public TargetScaleType getTarget() {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return TargetScaleType.fromImageView(imageView);
        }
        // Reached when viewRef no longer yields the view.
        return super.getTarget();
    }

    @Override protected void setBitmap(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override protected void setDrawable(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // Starts the frame animation right after the drawable is set, so it runs without any
        // further call.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    @Override public int getHeight() {
        int result =  super.getHeight();
        // Only a non-positive base size triggers the fallback. If the view is also gone, the
        // non-positive value is returned as is.
        if (result <= 0) {
            final ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                return readMaxSizeField(imageView, "mMaxHeight");
            }
        }
        return result;
    }

    @Override public int getWidth() {
        int result = super.getWidth();
        if (result <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                return readMaxSizeField(imageView, "mMaxWidth");
            }
        }
        return result;
    }

    private static int readMaxSizeField(Object imageView, String fieldName) {
        int result = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int maxSizeValue = (int) field.get(imageView);
            // A value of 0, a negative value or Integer.MAX_VALUE yields 0. A missing or
            // unreadable field also yields 0, and the exception is logged instead of thrown.
            if (maxSizeValue > 0 && maxSizeValue < Integer.MAX_VALUE) {
                result = maxSizeValue;
            }
        } catch (Exception e) {
        AppLogger.logThrowable(e);
        }
        return result;
    }

    @Override
    public ImageView getView() {
        return (ImageView)super.getView();
    }
}
