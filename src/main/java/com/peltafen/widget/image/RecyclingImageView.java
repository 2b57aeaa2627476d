package com.peltafen.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * An image view that loads its picture from the address held in a string resource.
 */
public class RecyclingImageView extends AppCompatImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImageFromRes(int urlResId) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        loader.displayImage(getContext().getString(urlResId), this);
    }
}
