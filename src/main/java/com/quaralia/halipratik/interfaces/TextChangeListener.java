package com.quaralia.halipratik.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reduces the three callbacks to one: textChanged() runs once per edit, after
 * the text has changed, so getText() already returns the new value.
 */
public abstract class TextChangeListener implements TextWatcher {

    public abstract void textChanged();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        textChanged();
    }
}
