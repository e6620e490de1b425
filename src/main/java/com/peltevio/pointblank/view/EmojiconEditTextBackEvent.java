/*
 * Adds nothing to EmojiconEditText beyond three constructors that pass straight to the superclass.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * The emoji twin of util.EditTextBackEvent, as MentionEditText extends it: an EmojiconEditText.
 */
public class EmojiconEditTextBackEvent extends EmojiconEditText {

    public EmojiconEditTextBackEvent(Context context) {
        super(context);
    }

    /**
     * A layout inflater calls this form when the view is declared in XML.
     */
    public EmojiconEditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
