package com.peltafen.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * An image with a small remove button in its corner; the button reports to OnRemoveListener.
 */
public class ImageWithItemRemove extends FrameLayout {

    public interface OnRemoveListener {
        void onRemove(View v);
    }

    private ImageView imageView;
    private ImageView removeView;
    private OnRemoveListener onRemoveListener;

    public ImageWithItemRemove(Context context) {
        super(context);
        init();
    }

    public ImageWithItemRemove(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        removeView = new ImageView(getContext());
        removeView.setImageResource(android.R.drawable.ic_delete);
        addView(removeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The listener gets this view, not the button.
        removeView.setOnClickListener(v -> {
            if (onRemoveListener != null) onRemoveListener.onRemove(this);
        });
    }

    public void setPlaceholderImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageUri(Uri uri) {
        imageView.setImageURI(uri);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setRemoveVisibility(int visibility) {
        removeView.setVisibility(visibility);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.onRemoveListener = listener;
    }
}
