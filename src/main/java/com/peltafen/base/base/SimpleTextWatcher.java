/*
 * Supplies empty before- and after-change callbacks, so subclasses only have to implement
 * onTextChanged.
 */
package com.peltafen.base.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Chỉ cần implement hàm onTextChanged
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void afterTextChanged(Editable s) {
    }
}
