/*
 * A vertical, centred LinearLayout that inflates an image, a title, a subtitle and a retry button,
 * configures them from ErrorView styled attributes, and forwards retry clicks to an optional
 * listener. Every constructor funnels into the four-argument one, with R.attr.ev_style as the
 * default style attribute. getState reads the current image, texts, colours and retry visibility
 * into an ErrorState, and applyState writes such a snapshot back, skipping fields left unset.
 * showAlert and showOops make the view visible with a fixed title and a caller-supplied subtitle.
 */
package com.peltafen.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import unnamed.R;

public class ErrorView extends LinearLayout {

    /**
     * Implemented by callers that want to react to the retry button; register it with
     * setRetryListener.
     */
    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Values accepted by setSubtitleAlignment and returned by getSubtitleAlignment; the
     * ev_subtitleAlignment attribute is read with the same numbering.
     */
    public static final int
            SUBTITLE_ALIGN_START = 0,
            SUBTITLE_ALIGN_CENTER = 1,
            SUBTITLE_ALIGN_END = 2;

    private ImageView imageView;
    private TextView
            titleView,
            subtitleView,
            retryButton;

    /**
     * Read at click time, so it may be set or replaced after construction; while it is null, retry
     * clicks do nothing.
     */
    private OnRetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ev_style);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        initView(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflation and the findViewById lookups come before attribute handling, because the attribute
     * values are applied straight to those child views. The LayoutTransition animates visibility
     * changes of the children.
     */
    private void initView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ErrorView, defStyleAttr, defStyleRes);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_error_view_layout, this, true);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutTransition(new LayoutTransition());

        imageView = findViewById(R.id.error_image);
        titleView = findViewById(R.id.error_title);
        subtitleView = findViewById(R.id.error_subtitle);
        retryButton = findViewById(R.id.error_retry);


        // Recycling in finally releases the TypedArray even if applying a value throws.
        try {
            // Image, colours, button background and alignment all have fallbacks from app
            // resources, so they are applied unconditionally below; alignment defaults to centre.
            int
                    imageId = a.getResourceId(R.styleable.ErrorView_ev_errorImage,
                    R.drawable.error_view_cloud),
                    titleColor = a.getColor(R.styleable.ErrorView_ev_titleColor,
                            ContextCompat.getColor(getContext(), R.color.error_view_text)),
                    subtitleColor = a.getColor(R.styleable.ErrorView_ev_subtitleColor,
                            ContextCompat.getColor(getContext(), R.color.error_view_text_light)),
                    retryTextColor = a.getColor(R.styleable.ErrorView_ev_retryButtonTextColor,
                            ContextCompat.getColor(getContext(), R.color.error_view_text_button_retry)),
                    retryButtonBackground = a.getResourceId(R.styleable.ErrorView_ev_retryButtonBackground,
                            R.drawable.error_view_retry_button_background),
                    subtitleAlignment = a.getInt(R.styleable.ErrorView_ev_subtitleAlignment, SUBTITLE_ALIGN_CENTER);

            // These strings are null when the attribute is absent, and then the text from the
            // inflated layout is kept.
            String
                    title = a.getString(R.styleable.ErrorView_ev_title),
                    subtitle = a.getString(R.styleable.ErrorView_ev_subtitle),
                    retryText = a.getString(R.styleable.ErrorView_ev_retryButtonText);

            boolean
                    showTitle = a.getBoolean(R.styleable.ErrorView_ev_showTitle, true),
                    showSubtitle = a.getBoolean(R.styleable.ErrorView_ev_showSubtitle, true),
                    showRetryButton = a.getBoolean(R.styleable.ErrorView_ev_showRetryButton, true);

            // An id of Resources.ID_NULL, which is 0, leaves the image from the inflated layout
            // untouched.
            if (imageId != Resources.ID_NULL) {
                setImageResource(imageId);
            }

            if (title != null) setTitle(title);
            if (subtitle != null) setSubtitle(subtitle);
            if (retryText != null) retryButton.setText(retryText);

            // The show flags can only hide; when a flag is true the view keeps the visibility the
            // layout gives it.
            if (!showTitle) titleView.setVisibility(GONE);
            if (!showSubtitle) subtitleView.setVisibility(GONE);
            if (!showRetryButton) retryButton.setVisibility(GONE);

            titleView.setTextColor(titleColor);
            subtitleView.setTextColor(subtitleColor);
            retryButton.setTextColor(retryTextColor);
            retryButton.setBackgroundResource(retryButtonBackground);

            setSubtitleAlignment(subtitleAlignment);
        } finally {
            a.recycle();
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    //region Getters
    public ErrorState getState() {
        // The image is captured as the ImageView's current Drawable, so reapplying the state takes
        // the Drawable branch of applyState. Title and subtitle visibility and subtitle alignment
        // are not captured.
        return ErrorState
                .builder()
                .image(getImageDrawable())
                .title(getTitleText())
                .titleColor(getTitleTextColor())
                .subtitle(getSubtitleText())
                .subtitleColor(getSubtitleTextColor())
                .retryVisible(isRetryVisible())
                .retryText(getRetryText())
                .retryTextColor(getRetryTextColor())
                .build();
    }

    public Drawable getImageDrawable() {
        return imageView.getDrawable();
    }

    public String getRetryText() {
        return retryButton.getText().toString();
    }

    public int getRetryTextColor() {
        return retryButton.getCurrentTextColor();
    }

    public String getSubtitleText() {
        return subtitleView.getText().toString();
    }

    /**
     * Only a horizontal gravity of LEFT or CENTER_HORIZONTAL maps to start or center; every other
     * gravity is reported as END.
     */
    public int getSubtitleAlignment() {
        // Masking keeps only the horizontal bits. The CENTER gravity 0x11 becomes 0x01,
        // CENTER_HORIZONTAL, and reports centre; START, 0x00800003, becomes 0x03, LEFT, and
        // reports start.
        int gravity = subtitleView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (gravity == Gravity.LEFT) {
            return SUBTITLE_ALIGN_START;
        } else if (gravity == Gravity.CENTER_HORIZONTAL) {
            return SUBTITLE_ALIGN_CENTER;
        }

        return SUBTITLE_ALIGN_END;
    }

    public int getSubtitleTextColor() {
        return subtitleView.getCurrentTextColor();
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public int getTitleTextColor() {
        return titleView.getCurrentTextColor();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public boolean isRetryVisible() {
        return retryButton.getVisibility() == View.VISIBLE;
    }

    public boolean isSubtitleVisible() {
        return subtitleView.getVisibility() == View.VISIBLE;
    }

    public boolean isTitleVisible() {
        return titleView.getVisibility() == View.VISIBLE;
    }
    //endregion

    public void applyState(ErrorState errorState) {
        // The image is dispatched by runtime type: an Integer is a drawable resource id, otherwise
        // it must be a Drawable or a Bitmap; any other object is ignored.
        if (errorState.getImage() != null) {
            Object image = errorState.getImage();
            if (image instanceof Integer) {
                setImageResource((Integer) image);
            } else if (image instanceof Drawable) {
                setImageDrawable((Drawable) image);
            } else if (image instanceof Bitmap) {
                setImageBitmap((Bitmap) image);
            }
        }

        // Null strings and a colour of 0 count as unset and leave the view unchanged, so a fully
        // transparent colour (0) cannot be applied through a state.
        if (errorState.getTitle() != null) setTitle(errorState.getTitle());
        if (errorState.getTitleColor() != 0) setTitleTextColor(errorState.getTitleColor());
        if (errorState.getSubtitle() != null) setSubtitle(errorState.getSubtitle());
        if (errorState.getSubtitleColor() != 0) setSubtitleTextColor(errorState.getSubtitleColor());

        // Retry visibility is always applied; states from the builder default to visible.
        setRetryVisible(errorState.isRetryVisible());
        if (errorState.getRetryText() != null) setRetryText(errorState.getRetryText());
        if (errorState.getRetryTextColor() != 0) setRetryTextColor(errorState.getRetryTextColor());
    }

    /**
     * Unlike the plain setters, this also makes the whole ErrorView visible. The subtitle follows
     * setSubtitle's rules, so a null text keeps the previous subtitle.
     */
    public void showAlert(Object text) {
        setVisibility(View.VISIBLE);
        titleView.setText(R.string.alert_dialog_title);
        setSubtitle(text);
    }

    public void showOops(Object text) {
        setVisibility(View.VISIBLE);
        titleView.setText(R.string.error_view_oops);
        setSubtitle(text);
    }

    //region Setters
    @Deprecated
    public void setImageResourceLegacy(@DrawableRes int resId) {
        // Each Legacy setter only delegates to the plain setter for the same image type.
        setImageResource(resId);
    }

    @Deprecated
    public void setImageBitmapLegacy(Bitmap image) {
        setImageBitmap(image);
    }

    @Deprecated
    public void setImageDrawableLegacy(Drawable image) {
        setImageDrawable(image);
    }

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    public void setImageDrawable(Drawable image) {
        imageView.setImageDrawable(image);
    }

    /**
     * Any value other than SUBTITLE_ALIGN_START or SUBTITLE_ALIGN_CENTER falls through to right
     * alignment. LEFT and RIGHT are absolute gravities, not relative to layout direction.
     */
    public void setSubtitleAlignment(int alignment) {
        if (alignment == SUBTITLE_ALIGN_START) {
            subtitleView.setGravity(Gravity.LEFT);
        } else if (alignment == SUBTITLE_ALIGN_CENTER) {
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            subtitleView.setGravity(Gravity.RIGHT);
        }
    }

    public void setRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void setRetryText(int resId) {
        retryButton.setText(resId);
    }

    public void setRetryText(String text) {
        retryButton.setText(text);
    }

    public void setRetryTextColor(@ColorInt int color) {
        retryButton.setTextColor(color);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the vertical layout.
     */
    public void setRetryVisible(boolean show) {
        retryButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * An Integer is taken as a string resource id and any other object is shown through toString;
     * null is ignored rather than clearing the subtitle.
     */
    public void setSubtitle(Object text) {
        if (text == null) {
            return;
        }

        if (text instanceof Integer) {
            subtitleView.setText((Integer) text);
        } else {
            subtitleView.setText(text.toString());
        }
    }

    public void setSubtitleTextColor(@ColorInt int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitleVisible(boolean show) {
        subtitleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Takes a string resource id, while setTitle takes literal text.
     */
    public void setTitleResource(int resId) {
        titleView.setText(resId);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setTitleVisible(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    //endregion

    public static class ErrorState {
        /**
         * Null unless a builder image overload set it, and applyState treats null as keep the
         * current image.
         */
        private Object
                image; // Accept Bitmap, Drawable, Integer

        private String
                title,
                retryText;

        /**
         * Colours default to 0, which applyState reads as unset.
         */
        private int
                titleColor,
                subtitleColor,
                retryTextColor;

        private String subtitle;

        /**
         * Defaults to true, so a state built without calling retryVisible shows the retry button
         * when applied.
         */
        private boolean retryVisible = true;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Private, so instances come only from Builder.
         */
        private ErrorState() {}

        public Object getImage() {
            return image;
        }

        public String getRetryText() {
            return retryText;
        }

        public int getRetryTextColor() {
            return retryTextColor;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getSubtitleColor() {
            return subtitleColor;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public boolean isRetryVisible() {
            return retryVisible;
        }

        public static class Builder {
            /**
             * The builder mutates this single instance and build returns it as is. Calling setters
             * after build therefore changes the state already handed out, and repeated build calls
             * return the same object.
             */
            private ErrorState state = new ErrorState();

            private Builder() {

            }

            public ErrorState build() {
                return state;
            }

            public Builder image(@DrawableRes int resId) {
                state.image = resId;
                return this;
            }

            public Builder image(Bitmap bitmap) {
                state.image = bitmap;
                return this;
            }

            public Builder image(Drawable drawable) {
                state.image = drawable;
                return this;
            }

            public Builder retryText(String retryText) {
                state.retryText = retryText;
                return this;
            }

            public Builder retryTextColor(@ColorInt int color) {
                state.retryTextColor = color;
                return this;
            }

            public Builder retryVisible(boolean visible) {
                state.retryVisible = visible;
                return this;
            }

            public Builder subtitle(String subtitle) {
                state.subtitle = subtitle;
                return this;
            }

            public Builder subtitleColor(@ColorInt int color) {
                state.subtitleColor = color;
                return this;
            }

            public Builder title(String title) {
                state.title = title;
                return this;
            }

            public Builder titleColor(@ColorInt int color) {
                state.titleColor = color;
                return this;
            }
        }
    }
}
