/*
 * Lets a TextWatcher subclass implement only afterTextChanged, which stays abstract here, while
 * the other two callbacks do nothing unless overridden.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.text.TextWatcher;

/**
 * TextWatcher with empty beforeTextChanged/onTextChanged, for watchers that only need afterTextChanged.
 */
public abstract class AbstractTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
