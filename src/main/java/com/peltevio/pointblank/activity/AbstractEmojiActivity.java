/*
 * Provides an emoji picker popup that sits where the soft keyboard would, for activities that
 * subclass it. setupEmoji must run first: it stores the edit text, toggle button and listener, and
 * starts watching the content view's height to tell when the keyboard opens or closes. The toggle
 * and the keyboard watcher both drive showEmoji, which creates the popup once, sizes it to the
 * saved keyboard height and keeps the toggle's checked state in step. Clicks in the popup insert
 * emoji at the selection or send a delete key to the shared edit text.
 */
package com.peltevio.pointblank.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Utilities;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.emoji.Emojicon;
import github.ankushsachdeva.emojicon.EmojiconsPopup;

public abstract class AbstractEmojiActivity extends
		AbstractPointBlankActivity implements EmojiconGridView.OnEmojiconClickedListener,
		EmojiconsPopup.OnEmojiconBackspaceClickedListener {

	private EmojiconsPopup popup;
	private ToggleButton toggleButton;
	private EmojiconEditText mEditText;
	private EmojiListener mListener;
	private boolean emojiShowing;
	private boolean keyboardShowing;
	
	/**
	 * Tells the listener first, then shows or hides the popup so the toggle state and the popup
	 * agree.
	 */
	final CompoundButton.OnCheckedChangeListener ccl = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if(mListener != null) {
				if(isChecked)
					mListener.onEmojiShown();
				else
					mListener.onEmojiHidden();
			}
			showEmoji(isChecked);
		}
	};

	public void setupEmoji(EmojiconEditText et, ToggleButton toggle, EmojiListener listener) {
		toggleButton = toggle;
		mEditText = et;
		mListener = listener;
		// Once the keyboard hides, the popup is closed too, since it stands in for the keyboard's
		// space.
		setKeyboardVisibilityListener(findViewById(android.R.id.content), new KeyboardVisibilityListener() {
			public void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
				keyboardShowing = visible;
				if(visible) {
					// remember the keyboard height (in px) so the emoji popup can match it
					if(keyboardHeight > 200) {
						PrefManager.getInstance().setPref("KEYBOARD_HEIGHT", keyboardHeight);
					}
				} else {
					showEmoji(false);
				}
			}
		});
		
		toggleButton.setOnCheckedChangeListener(ccl);
	}


	public void showEmoji(boolean visible) {
		if(visible) {
			// The popup is built on first show and reused after that, so its listeners are set
			// only once.
			if(popup == null) { 
				popup = new EmojiconsPopup(findViewById(android.R.id.content),
						AbstractEmojiActivity.this);
		
				
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setOnEmojiconBackspaceClickedListener((EmojiconsPopup.OnEmojiconBackspaceClickedListener) this);
				
				popup.setOnEmojiconClickedListener((EmojiconGridView.OnEmojiconClickedListener) this);
			}
			
			// Falls back to 550 px until a keyboard height has been saved.
			popup.setSize(LayoutParams.MATCH_PARENT,
					PrefManager.getInstance().getPrefInt("KEYBOARD_HEIGHT", 550));
			
			emojiShowing = true;
			// The keyboard is opened if needed so the popup has its space at the bottom.
			if(!keyboardShowing) {
				Utilities.showKeyboard(this, mEditText);
			}
			
			// The popup is only shown while isResumed is set; the toggle is still updated below.
			if(isResumed)
				popup.showAtBottom();

		} else {
			emojiShowing = false;
			if (popup != null)
				popup.dismiss();
		}
		// The listener is detached while setting the state, so setChecked does not call back into
		// ccl and repeat this method.
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(visible);
		toggleButton.setOnCheckedChangeListener(ccl);
	}
	
	public static void setKeyboardVisibilityListener(final View contentView, final KeyboardVisibilityListener keyboardVisibilityListener) {
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int mPreviousHeight;

			@Override
			public void onGlobalLayout() {
				int newHeight = contentView.getHeight();
				// The first layout only records a height. A drop from 1800 to 1200 reports visible
				// with 600; any growth reports hidden with -1.
				if(mPreviousHeight != 0) {
					if(mPreviousHeight > newHeight) {
						keyboardVisibilityListener.onKeyboardVisibilityChanged(true, mPreviousHeight - newHeight);
					} else if(mPreviousHeight < newHeight) {
						keyboardVisibilityListener.onKeyboardVisibilityChanged(false, -1);
					}  
				}
				mPreviousHeight = newHeight;
			}
		});
	}

	public void onEmojiconClicked(Emojicon emojicon) {
		if (mEditText == null || emojicon == null) {
			return;
		}

		EditText e = (mEditText);
		int start = e.getSelectionStart();
		int end = e.getSelectionEnd();
		// A negative start means no selection, so the emoji is appended at the end.
		if (start < 0) {
			(mEditText).append(emojicon.getEmoji());
		} else {
			(mEditText).getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
					emojicon.getEmoji().length());
		}
	}

	public void onEmojiconBackspaceClicked(View v) {
		// A synthetic DEL key press lets the edit text delete one character as if typed on the
		// soft keyboard.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		((mEditText)).dispatchKeyEvent(event);
	}
	
	public boolean isKeyboardShowing() {
		return keyboardShowing;
	}
	
	public static interface KeyboardVisibilityListener {
		/**
		 * The second value is the keyboard height in px when shown, or -1 when hidden.
		 */
		void onKeyboardVisibilityChanged(boolean keyboardVisible, int previousHeightDiff);
	}
	
	public static interface EmojiListener {
		public void onEmojiShown();
		public void onEmojiHidden();

	}
}
