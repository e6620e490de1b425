/*
 * Watches the text as it is typed and, when the last word of the final line is '@' plus at least
 * one character, queries the mention autocomplete service and shows matching profiles in a popup
 * above or below the cursor line. onTextChanged extracts the search term and starts a request.
 * autocompleteSuccess either chains a follow-up request for newer text or hands the results to
 * refreshPopup, which fills the adapter and resizes the popup through setPopupPosition. Only one
 * request runs at a time, tracked by autoCompleteInFlight, textInFlight and currentSearchString.
 * Choosing a profile calls onItemClick, which rewrites the text from lastMentionPos onward.
 */
package com.peltevio.pointblank.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.UserMentionAdapter;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.ReactiveAPIService;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class MentionEditText extends EmojiconEditTextBackEvent implements UserMentionAdapter.OnItemClicked {
    PopupWindow popupWindow;
    int offsetX, offsetY;
    ListView mentionsList;
    UserMentionAdapter mentionAdapter;
    ProgressBar progressBar;
    /**
     * Height cap for the popup, set by refreshPopup from the current rows; it is Integer.MAX_VALUE
     * when there are five or more results.
     */
    int maxMentionsListHeight;
    /**
     * Each constructor casts the context, so this view must be created with an Activity;
     * setPopupPosition reads that Activity's decor view.
     */
    Activity mContext;
    String currentSearchString;
    /**
     * Index just after the '@' of the mention being typed; tapUserMention keeps the text before it
     * and replaces the rest.
     */
    int lastMentionPos;
    /**
     * True only while setText runs, so the text change that call triggers does not open the popup.
     */
    boolean isInitialSettingText;
    private boolean autoCompleteInFlight = false; // Only allow one at a time
    /**
     * Search term of the pending request; when results arrive it is compared with
     * currentSearchString to detect typing that happened in the meantime.
     */
    private String textInFlight;
    /**
     * The request callbacks skip popup work while this is false, that is, once the view has left
     * its window.
     */
    private boolean isAttached;

    public MentionEditText(Context context) {
        super(context);
        mContext = (Activity) context;
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = (Activity) context;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!ExperimentManager.getInstance().autoCompleteMentionEnabled()) {
            return;
        }
        String wholeStr = text.toString();

        // Clearing currentSearchString here also stops a late response from filling the popup.
        if (wholeStr.length() < 1) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            textInFlight = null;
            currentSearchString = null;
            return;
        }

        if (wholeStr.charAt(wholeStr.length() - 1) == '\n' ) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            textInFlight = null;
            currentSearchString = null;
            return;
        }

        // Test if tail of currrent is valid mention string
        String[] lines = wholeStr.split("\n");

        if (lines.length < 1) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            textInFlight = null;
            currentSearchString = null;
            return;
        }
        String lastLine = lines[lines.length - 1];

        // For example, "hi @bo" gives ["hi", "@bo"]. A line of only spaces gives an empty array,
        // because split drops trailing empty strings.
        String[] words = lastLine.split(" ");

        if (words.length == 0) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            textInFlight = null;
            currentSearchString = null;
            return;
        }

        // Last word of string
        String lastWord = words[words.length - 1];

        // Take @ out of substring if space not explicity last space
        if (lastLine.charAt(lastLine.length() -1 ) != ' ' && lastWord.length() >= 2 &&
            lastWord.charAt(0) == '@') {

            // Since split drops a trailing empty word, "hi @bo " would still end in "@bo"; the
            // trailing-space test is what ends the mention. A lone "@" is too short to search.
            currentSearchString = lastWord.substring(1, lastWord.length());

        } else {
            currentSearchString = null;
        }

        if (currentSearchString == null || currentSearchString.isEmpty() || isInitialSettingText) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            isInitialSettingText = false;
            return;
        }

        // While a lookup is pending, only move the popup and track the mention position. currentSearchString still holds the
        // newest text, so autocompleteSuccess can send a follow-up request.
        if (!autoCompleteInFlight) {
            autoCompleteInFlight = true;
            textInFlight = currentSearchString;
            // For example, "hi @bo" has length 6 and a last word of length 3, so lastMentionPos is
            // 4, the index right after '@'.
            lastMentionPos = wholeStr.length() - lastWord.length() + 1;

            if (popupWindow == null) {
                setupPopupWindow();
            } else {
                setPopupPosition();
            }
            autocomplete(currentSearchString);
        } else {
            lastMentionPos = wholeStr.length() - lastWord.length() + 1;
            setPopupPosition();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    private void autocomplete(String query) {

        // The work is subscribed on the computation scheduler and observed on the main thread, so
        // the callbacks below can touch views directly.
        ReactiveAPIService.getInstance().mentionAutoComplete(query).
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONBackedArray<Profile>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isAttached) {
                    autocompleteFailed();
                } else {
                    // When the view is detached, the callback only releases the flag so a later
                    // search can start.
                    autoCompleteInFlight = false;
                }
            }

            @Override
            public void onNext(JSONBackedArray<Profile> profileJSONBackedArray) {
                if (isAttached) {
                    autocompleteSuccess(profileJSONBackedArray);
                } else {
                    autoCompleteInFlight = false;
                }
            }
        });
    }

    // Display popup list
    private void autocompleteSuccess(JSONBackedArray<Profile> results) {

        Timber.d(results.toString());

        // Check if changes made while waiting
        if ((textInFlight == null || !textInFlight.equals(currentSearchString)) && currentSearchString != null
                && !currentSearchString.isEmpty()) {

            // Suppose the request for "bo" returns after "bob" was typed. A request for "bob"
            // starts and the flag stays set, so refreshPopup below skips these stale results.
            textInFlight = currentSearchString;
            autoCompleteInFlight = true;
            autocomplete(textInFlight);
        } else {
            autoCompleteInFlight = false;
        }

        if (results.getAsList().size() == 0) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return;
        }

        // currentSearchString is null after a selection or once the mention ends, so a late
        // response does not reopen the list.
        if (currentSearchString != null && textInFlight != null) {
            refreshPopup(results);
        }
    }

    private void autocompleteFailed() {
        autoCompleteInFlight = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void setupPopupWindow() {
        popupWindow = new PopupWindow(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_mentions, null);
        mentionsList = (ListView) popupView.findViewById(R.id.popup_mentions);
        progressBar = (ProgressBar) popupView.findViewById(R.id.empty_mentions);
        popupWindow.setContentView(popupView);

        mentionAdapter = new UserMentionAdapter(getContext(), new ArrayList<>());
        mentionAdapter.setListener(this);
        mentionsList.setAdapter(mentionAdapter);

        // Allows popup to be dismissed by press outside of component
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // Set dimensions and correct position above or beneath
        setPopupPosition();
    }

    private void refreshPopup(JSONBackedArray<Profile> results) {
        if (!autoCompleteInFlight) { // Otherwise another request is still pending
            mentionAdapter.clear();
            mentionAdapter.addAll(results.getAsList());
            mentionAdapter.notifyDataSetChanged();
            // The cap must come from the new rows before setPopupPosition uses it. That call shows
            // the spinner, so the list is revealed only by the two lines after it.
            maxMentionsListHeight = getDynamicHeight(mentionAdapter);
            setPopupPosition();
            progressBar.setVisibility(GONE);
            mentionsList.setVisibility(VISIBLE);
        }
    }

    private void tapUserMention(String username) {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.MENTION_HASHTAG, "user in auto complete clicked");
        String fullText = getText().toString();

        // Everything after the '@' is replaced. For example, with "hi @bo" and lastMentionPos 4,
        // picking alice gives "hi @alice ". The setText below sets isInitialSettingText, so the
        // popup does not reopen.
        String firstPart = fullText.substring(0, lastMentionPos); // text up to and including '@'
        String accumulator = firstPart + username + " ";
        setText(accumulator);
        final int newCursorPos = getText().toString().length();
        setSelection(newCursorPos);
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        // Any key that reaches the view before the input method, such as back, closes the popup
        // before normal handling.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void setPopupPosition() {

        if (popupWindow != null) {
            // Each call dismisses the popup and shows it again at a newly computed place, so it
            // requires that setupPopupWindow has already created the popup.
            popupWindow.dismiss();
        }

        // Locate cursor
        int pos = getSelectionStart();
        Layout layout = getLayout();

        if (layout != null) {
            int line = layout.getLineForOffset(pos);
            int baseline = layout.getLineBaseline(line);
            int ascent = layout.getLineAscent(line);
            // The ascent is negative, so baseline plus ascent is the top of the cursor's line in
            // this view's coordinates.
            offsetY = baseline + ascent;
        } else {
            offsetY = 0;
        }

        offsetX = 0;

        Rect rc = new Rect();
        getWindowVisibleDisplayFrame(rc);
        int[] xy = new int[2];
        getLocationInWindow(xy);

        popupWindow.setWidth(getMeasuredWidth());

        // This compares the room below the cursor line with the room above it inside the visible
        // display frame; xy[1] is the view's top in the window.
        if (rc.bottom - xy[1] - offsetY > xy[1] + offsetY - rc.top) { // Put below

            int height = rc.bottom - xy[1] - offsetY - getLineHeight();

            Window window = mContext.getWindow();
            View v = window.getDecorView();

            // With Gravity.BOTTOM the offset counts up from the window's bottom, starting past the
            // area the visible frame excludes, such as a soft keyboard.
            offsetY = v.getHeight() - rc.bottom;
            if (height > getMinHeight(height)) {
                // When the cap trims the height, the offset grows by the trimmed amount so the
                // popup stays just under the line. For example, 800 of room with a cap of 300 adds
                // 500.
                offsetY +=  height - getMinHeight(height);
            }
            height = getMinHeight(height); // get minimum of dynamic and max size

            popupWindow.setHeight(height);
            popupWindow.showAtLocation(this, Gravity.BOTTOM, offsetX, offsetY);

        } else {

            if (offsetY >= getMeasuredHeight()) {
                offsetY = getMeasuredHeight() - getLineHeight();
            }

            int height = xy[1] + offsetY - rc.top;
            offsetY = 0;

            if (height > getMinHeight(height)) {
                // With Gravity.TOP the offset pushes the popup down by the trimmed amount so its
                // bottom meets the line. For example, 600 of room with a cap of 250 gives an
                // offset of 350.
                offsetY +=  height - getMinHeight(height);
            }
            height = getMinHeight(height);

            popupWindow.setHeight(height);
            popupWindow.showAtLocation(this, Gravity.TOP, offsetX, offsetY);
        }

        // Every repositioning shows the spinner and hides the list until refreshPopup reveals new
        // rows.
        progressBar.setVisibility(VISIBLE);
        mentionsList.setVisibility(GONE);

    }

    // Size list according to # of views (if under 5 items)
    private int getDynamicHeight(ListAdapter listAdapter) {

        int desiredListHeight;
        int numItems = listAdapter.getCount();

        if (numItems >= 5) {
            desiredListHeight = Integer.MAX_VALUE;
        } else {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View mView = listAdapter.getView(i, null, mentionsList);
                mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalHeight += mView.getMeasuredHeight();
            }

            // Dividers sit only between rows. For example, three rows of 60 with a divider of 2
            // give 184.
            totalHeight += mentionsList.getDividerHeight() * (listAdapter.getCount() - 1 );

            desiredListHeight = totalHeight;
        }
        return desiredListHeight;
    }

    private int getMinHeight(int newHeight) {
        return newHeight > maxMentionsListHeight ? maxMentionsListHeight : newHeight;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Set around super.setText, so it applies to the change this call triggers and not the
        // next one.
        isInitialSettingText = true;
        super.setText(text, type);
        isInitialSettingText = false;
    }

    @Override
    public void onItemClick(String username) {
        // The popup is dismissed first, then the text is rewritten. Clearing currentSearchString
        // last stops a pending response from showing the list again.
        popupWindow.dismiss();
        tapUserMention(username);
        currentSearchString = null;
    }
}
