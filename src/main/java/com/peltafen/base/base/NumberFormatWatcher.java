/*
 * Text watcher that rewrites an EditText's number with grouping separators after each edit while
 * keeping the cursor near where it was. getUnformattedText strips the separators to read the raw
 * value. Formatting comes from a shared DecimalFormat. Subclasses supply onTextChanged; the plain
 * subclass ignores it.
 */
package com.peltafen.base.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.ParseException;

import unnamed.CommonUtils2;

public abstract class NumberFormatWatcher implements TextWatcher {
    private EditText editText;
    private DecimalFormat formatter;

    public NumberFormatWatcher(@NonNull EditText editText) {
        this.formatter = CommonUtils2.numberFormat();
        this.editText = editText;
    }

    public String getUnformattedText() {
        return editText.getText().toString().replace(String.valueOf(
                formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher detaches itself so the setText below does not call afterTextChanged again.
        // It is re-added afterwards, even when parsing fails.
        editText.removeTextChangedListener(this);
        try {
            int length = editText.getText().length();
            String temp = s.toString().replace(String.valueOf(
                    formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = formatter.parse(temp);
            int cp = editText.getSelectionStart();
            editText.setText(formatter.format(n));
            // The cursor shifts by how much the text grew. With a comma separator, "1234" (length
            // 4) with the cursor at 4 becomes "1,234" (length 5), so newIndex = 5 - 4 + 4 = 5.
            int newIndex = editText.getText().length() - length + cp;
            if (newIndex > 0 && newIndex <= editText.getText().length()) {
                editText.setSelection(newIndex);
            } else {
                // When the shifted index is out of range or 0, the cursor is placed before the
                // last character.
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException | ParseException ignore) {
            // do nothing
        }
        editText.addTextChangedListener(this);
    }

    public static class PlainNumberFormatWatcher extends NumberFormatWatcher {
        public PlainNumberFormatWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }
    }
}
