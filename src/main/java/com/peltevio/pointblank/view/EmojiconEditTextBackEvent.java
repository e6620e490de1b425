package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * The emoji twin of util.EditTextBackEvent: an EmojiconEditText that tells its listener when the
 * back key closes the soft keyboard. The key still goes on to the keyboard.
 */
public class EmojiconEditTextBackEvent extends EmojiconEditText {

    private EmojiconEditTextImeBackListener mOnImeBack;

    public interface EmojiconEditTextImeBackListener {
        void onImeBack(EmojiconEditTextBackEvent ctrl, String text);
    }

    public EmojiconEditTextBackEvent(Context context) {
        super(context);
    }

    public EmojiconEditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EmojiconEditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
