/*
 * Empties a validation message TextView whenever the text of the watched field changes, so an old
 * error does not stay beside input the user has edited.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.text.Editable;
import android.widget.TextView;

import com.obdezo.taxibooker.bitskillz.misc.AbstractTextWatcher;

/**
 * Clears the validation message shown for a field as soon as the field's text changes.
 */
public class ClearValidationTextOnTextChangedListener extends AbstractTextWatcher {
    private final TextView validationText;

    public ClearValidationTextOnTextChangedListener(TextView validationText) {
        this.validationText = validationText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every change, including changes made in code, so setting the field's text
        // programmatically also clears the message.
        validationText.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
