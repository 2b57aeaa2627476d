/*
 * A text view that applies FontManager.typeface when created and then reapplies bold or italic
 * from the raw XML textStyle attribute. Helpers set the style, take the text size from a dimension
 * resource, remove the text transformation and limit the text to one ellipsized line.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.DimenRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.peltafen.base.base.FontManager;

public class ExtendedTextView extends AppCompatTextView {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    public ExtendedTextView(Context context) {
        super(context);
        initFont();
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
        if (attrs != null) {
            try {
                // Reads the raw attribute value: 1 (Typeface.BOLD) gives bold and 2
                // (Typeface.ITALIC) gives italic, while 3, bold plus italic, matches neither
                // branch and keeps the app font.
                int textStyle = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textStyle", 0);
                if (textStyle == Typeface.BOLD) {
                    setBold();
                } else if (textStyle == Typeface.ITALIC) {
                    setItalic();
                }
            } catch (Exception e) {
                // unreadable textStyle: keep the default style
            }
        }
    }

    public void initFont() {
        setTypeface(FontManager.typeface);
    }

    public void setBold() {
        // With a null typeface and a style, TextView falls back to the default family in that
        // style, so the app font is replaced.
        setTypeface(null, Typeface.BOLD);
    }

    public void setItalic() {
        setTypeface(null, Typeface.ITALIC);
    }

    public void useAppFont() {
        setTypeface(FontManager.typeface);
    }

    public void setTextSizeRes(Context context, @DimenRes int textSizeRes) {
        // getDimension already returns pixels, so the pixel unit keeps the value from being scaled
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeRes));
    }

    public void setNoTransform() {
        setTransformationMethod(null);
    }

    @Override
    public void setSingleLine() {
        // Instead of the framework single-line mode, the text stays multi-line capable but shows a
        // single line, cut with an ellipsis at the end.
        super.setSingleLine(false);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
    }

    public <T> void setTextValue(T message) {
        if (message == null) {
            return;
        }
        // An Integer is taken as a string resource id, so 42 is looked up as a resource rather
        // than shown as "42"; other values use toString.
        if (message instanceof Integer) {
            setText((Integer) message);
        } else {
            setText(message.toString());
        }
    }
}
