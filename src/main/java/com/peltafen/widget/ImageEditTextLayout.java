/*
 * A text field with a leading icon and a trailing value icon, built by inflating one layout into a
 * RelativeLayout. initViews binds the three views and makes the value icon clear the text by
 * default. setupInput can later replace that behaviour so the value icon restores a predicted
 * value, and it adds a watcher that shows the icon only while there is text. The XML constructor
 * styles the field, the hint and the icons from the styleable attributes.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltafen.base.base.SimpleTextWatcher;

import unnamed.R;
import unnamed.UiUtils;

public class ImageEditTextLayout extends RelativeLayout {
    private EditText editText;
    private ImageView icon;
    private Context context;
    private ImageView valueIcon;

    public ImageEditTextLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.context = getContext();
        inflate(context, R.layout.widget_image_edittext, this);
        editText = findViewById(R.id.ImageEditTextLayout_EditText);
        icon = findViewById(R.id.ImageEditTextLayout_Image);
        valueIcon = findViewById(R.id.ImageEditTextLayout_ValueImage);
        // This default clear action lasts only until setupInput installs its own click listener.
        valueIcon.setOnClickListener((view)-> {
            editText.setText("");
        });
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void clearText() {
        editText.setText("");
    }

    public void focusEditText() {
        if (this.editText != null) {
            editText.requestFocus();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ImageView getValueIcon() {
        return valueIcon;
    }

    public String getText() {
        // Surrounding whitespace is removed, so input made only of spaces returns an empty string.
        return editText.getText().toString().trim();
    }

    public void makeBold() {
        this.editText.setTypeface(null, Typeface.BOLD);
    }

    /**
     * The order matters: select-all-on-focus is set and the value icon hidden before the default
     * text goes in, and the icon is then shown only if that text is non-empty. A maxSize of 0 or
     * less leaves the current filters untouched. Each call adds a further watcher, because
     * addTextChangedListener accumulates listeners.
     */
    public void setupInput(int maxSize, String defaultValue, String predictValue, TextWatcher textWatchers) {
        if (maxSize > 0) {
            setMaxLength(maxSize);
        }

        hideValueIcon();
        editText.setSelectAllOnFocus(true);
        editText.selectAll();
        editText.setText(defaultValue);

        if (!TextUtils.isEmpty(defaultValue)) {
            showValueIcon();
        } else
            hideValueIcon();

        getValueIcon().setOnClickListener(v -> {
            // An empty or null predictValue turns the value icon back into a plain clear button.
            if (!TextUtils.isEmpty(predictValue)) {
                editText.setText(predictValue);
                editText.selectAll();
            } else
                editText.setText("");
        });

        // A caller-supplied watcher takes the place of the default one, so the value icon is no
        // longer toggled automatically as the text changes.
        if (textWatchers != null)
            editText.addTextChangedListener(textWatchers);
        else
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s))
                        showValueIcon();
                    else
                        hideValueIcon();
                }
            });
    }

    public void setTextColor(int color) {
        this.editText.setTextColor(color);
    }

    public void setIconTint(int color) {
        icon.setColorFilter(color);
    }

    public void setValueIconTint(int color) {
        valueIcon.setColorFilter(color);
    }

    public void hideValueIcon() {
        UiUtils.hideView(valueIcon);
    }

    public void showValueIcon() {
        UiUtils.showView(valueIcon);
    }

    public void setMaxLength(final int maxSize) {
        // All existing filters are replaced, including an AllCaps filter set by enableAllCaps; the
        // reverse is also true.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxSize);
        editText.setFilters(FilterArray);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editText.setOnEditorActionListener(listener);
    }

    public <T> void setText(T text) {
        // An Integer is treated as a string resource id. Any other value is shown through
        // toString.
        if (text instanceof Integer)
            this.editText.setText((Integer) text);
        else
            this.editText.setText(text.toString());
    }

    public void enableAllCaps() {
        // Like setMaxLength, this replaces the whole filter array, so any earlier length limit is
        // dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @SuppressLint("Recycle")
    public ImageEditTextLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageEditTextLayout);
        Drawable src = a.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextIcon);
        // The icon is hidden with GONE, so it takes no space when no drawable is given.
        if (src != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(src);
        } else {
            icon.setVisibility(GONE);
        }

        // Set image for selected input
        Drawable iconSrc = a.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextIconValue);
        if (iconSrc != null) {
            this.valueIcon.setVisibility(VISIBLE);
            valueIcon.setImageDrawable(iconSrc);
        } else
            valueIcon.setVisibility(GONE);

        String hint = a.getString(R.styleable.ImageEditTextLayout_ImageEditTextHint);
        editText.setHint(hint);

        // Hint color and text color both fall back to black when their attributes are missing.
        int hintColor = a.getColor(R.styleable.ImageEditTextLayout_android_textColorHint, Color.BLACK);
        editText.setHintTextColor(hintColor);

        int textColor = a.getColor(R.styleable.ImageEditTextLayout_ImageEditTextColor, Color.BLACK);
        editText.setTextColor(textColor);

        int tint = a.getColor(R.styleable.ImageEditTextLayout_ImageEditTextTint, Color.BLACK);
        // Without ImageEditTextTint the icon is left untinted.
        if (a.hasValue(R.styleable.ImageEditTextLayout_ImageEditTextTint))
            icon.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);

        boolean allCap = a.getBoolean(R.styleable.ImageEditTextLayout_ImageEditTextAllCaps, false);
        editText.setAllCaps(allCap);

        Drawable bkg = a.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextBkg);
        // Without this attribute, the field keeps the background from its layout.
        if (bkg != null)
            editText.setBackground(bkg);

        // The default input type is single-class text with suggestions turned off.
        int inputType = a.getInt(R.styleable.ImageEditTextLayout_android_inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setInputType(inputType);

        float mTextSizeFont = getResources().getDimension(R.dimen.font_body_one);
        float textSize = a.getDimension(R.styleable.ImageEditTextLayout_android_textSize, mTextSizeFont);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int imeOption = a.getInt(R.styleable.ImageEditTextLayout_android_imeOptions, EditorInfo.IME_ACTION_NEXT);
        editText.setImeOptions(imeOption);

        // The style is applied on top of the current typeface, so the layout's font family is
        // kept.
        int textEdtStyle = a.getInt(R.styleable.ImageEditTextLayout_android_textStyle, Typeface.NORMAL);

        editText.setTypeface(editText.getTypeface(), textEdtStyle);

        a.recycle();
    }

}
