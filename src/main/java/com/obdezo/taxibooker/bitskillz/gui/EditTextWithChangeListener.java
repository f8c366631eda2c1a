/*
 * EditText that forwards each text change to one optional listener after the base class has
 * handled it. The setters return this so they can be chained when building the view.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextWithChangeListener extends EditText {

    /**
     * Null until set; changes are then simply not forwarded.
     */
    private OnTextChangedListener textChangedListener;

    @Override
    protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
        if(textChangedListener!=null){
            textChangedListener.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
        }
    }

    public EditTextWithChangeListener(Context context) {
        super(context);
    }

    public EditTextWithChangeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithChangeListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static interface OnTextChangedListener {
        void onTextChanged(CharSequence text, int start, int before, int after);
    }

    public OnTextChangedListener getTextChangedListener() {
        return textChangedListener;
    }

    public EditTextWithChangeListener setInitialText(String text) {
        // setText fires onTextChanged, so a listener that is already set is notified; chain
        // setInitialText before setTextChangedListener to fill the field without notification.
        setText(text);
        return this;
    }

    public EditTextWithChangeListener setTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
        return this;
    }
}
