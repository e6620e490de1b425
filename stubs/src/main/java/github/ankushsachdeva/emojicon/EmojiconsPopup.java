// Stand-in for the emojicon library (not served by any registry): a PopupWindow shown at the
// bottom of the root view, in place of the keyboard, with a grid of emoji and a backspace key.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

    /**
     * The emoji the grid offers, by code point.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F609, 0x1F60E,
            0x1F914, 0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F634, 0x1F644,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F440, 0x1F525,
            0x2764, 0x1F494, 0x1F389, 0x1F4AF, 0x2728, 0x1F31F, 0x1F308
    };

    private final View rootView;
    private final EmojiconGridView gridView;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;

        // The popup offers just this fixed set of emoji in one grid, whereas the emojicon
        // library's popup has category tabs and a recents page.
        Emojicon[] emojicons = new Emojicon[EMOJI_CODE_POINTS.length];
        for (int i = 0; i < EMOJI_CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(EMOJI_CODE_POINTS[i]);
        }
        gridView = new EmojiconGridView(context, emojicons);

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        // Each click sends one backspace event here, whereas the library's backspace key keeps
        // repeating while it is held.
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(gridView.rootView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);
        setContentView(content);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
