/*
 * Up/down vote control showing a count. setCount must run first: it stores the baseline count
 * string and vote state, resets the toggles and colour, and attaches the click listeners. Each
 * click recomputes the displayed count from that baseline rather than from the last displayed
 * value, so repeated clicks never drift. It then reports the result to the callback. The downvote
 * toggle is shown or hidden according to ExperimentManager.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.ExperimentManager;

public class DiscoverVoteView extends LinearLayout {

    public enum State {
        UPVOTED, DOWNVOTED, NEUTRAL;
    }

    public interface VoteCallback {
        void onUpvoted(String count);
        void onDownvoted(String count);
        void removeVote();
    }

    @Bind (R.id.upvote_btn)
    ToggleButton upvoteBtn;
    @Bind (R.id.downvote_btn)
    ToggleButton downvoteBtn;
    @Bind (R.id.vote_count_tv)
    TextView voteCount;

    /**
     * Vote state as of the last setCount; clicks never change it, so every delta is measured
     * against the server-side state.
     */
    State voteState;
    VoteCallback callback;
    OnClickListener upvoteOCL, downvoteOCL;

    /**
     * Baseline count string, never null or empty after setCount; changeCount re-parses it on every
     * click.
     */
    String count;

    public DiscoverVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscoverVoteView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_vote_view, this);
        ButterKnife.bind(this);

        // ToggleButton flips its checked state before calling onClick, so isChecked here is the
        // state after this tap.
        downvoteOCL = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downvoteBtn.isChecked()) {
                    downvoteBtn.setChecked(true);
                    upvoteBtn.setChecked(false);
                    updateCountColor(State.DOWNVOTED);

                    // Delta from the baseline: -1 for a new downvote plus -1 more if an upvote was
                    // replaced, e.g. count "5" while UPVOTED gives 5 - 2 = 3.
                    int changeCount = 0;
                    if (voteState != State.DOWNVOTED) {
                        changeCount -= 1;
                    }
                    if (voteState == State.UPVOTED) {
                        changeCount -= 1;
                    }
                    String newCount = changeCount(changeCount);
                    if (callback != null) {
                        callback.onDownvoted(newCount);
                    }
                } else {
                    downvoteBtn.setChecked(false);
                    updateCountColor(State.NEUTRAL);
                    if (callback != null) {
                        callback.removeVote();
                    }
                    //Remove downvote so add
                    int changeCount = 0;
                    // Example: baseline "5" with UPVOTED, then downvote and undo it, gives 5 - 1 =
                    // 4, the count with no vote from this user.
                    if (voteState == State.UPVOTED) {
                        changeCount -= 1;
                    }
                    if (voteState == State.DOWNVOTED) {
                        changeCount += 1;
                    }
                    // The returned string is not used here, because removeVote carries no count.
                    changeCount(changeCount);
                }
            }
        };

        // Mirror of the downvote listener, with the signs reversed.
        upvoteOCL = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (upvoteBtn.isChecked()) {
                    upvoteBtn.setChecked(true);
                    downvoteBtn.setChecked(false);
                    updateCountColor(State.UPVOTED);

                    // Example: baseline "3" with DOWNVOTED gives +1 +1, so upvoting shows 5.
                    int changeCount = 0;
                    if (voteState != State.UPVOTED) {
                        changeCount += 1;
                    }
                    if (voteState == State.DOWNVOTED) {
                        changeCount += 1;
                    }
                    String newCount = changeCount(changeCount);
                    if (callback != null) {
                        callback.onUpvoted(newCount);
                    }
                } else {
                    upvoteBtn.setChecked(false);
                    updateCountColor(State.NEUTRAL);
                    if(callback != null) {
                        callback.removeVote();
                    }
                    int changeCount = 0;
                    if (voteState == State.UPVOTED) {
                        changeCount -= 1;
                    }
                    if (voteState == State.DOWNVOTED) {
                        changeCount += 1;
                    }
                    changeCount(changeCount);
                }
            }
        };
    }

    /**
     * Returns baseline + change and shows it. If the baseline is not a plain int (e.g. "abc", or a
     * value beyond the int range), it returns the current text unchanged and leaves the display as
     * it is.
     */
    private String changeCount(int change) {
        String res;
        try {
            int i = Integer.parseInt(count);
            res = String.valueOf(i + change);
            voteCount.setText(res);
        } catch (NumberFormatException e) {
            res = voteCount.getText().toString();
        }

        return res;
    }

    /**
     * Only the count's text colour reflects the state; the toggles are set separately by the
     * caller.
     */
    private void updateCountColor(State state) {
        switch (state) {
            case UPVOTED:
                voteCount.setTextColor(ContextCompat.getColor(getContext(), R.color.upvoted));
                break;
            case DOWNVOTED:
                voteCount.setTextColor(ContextCompat.getColor(getContext(), R.color.downvoted));
                break;
            case NEUTRAL:
                voteCount.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty counts become "0". Listeners are reassigned on each call, so it is safe to
     * call again when the view is reused for another item.
     */
    public void setCount(String c, State overallState, VoteCallback call) {
        callback = call;
        if (c == null || c.isEmpty()) {
            c = "0";
        }
        count = c;

        voteState = overallState;

        voteCount.setText(count);
        updateCountColor(overallState);
        // setChecked is called before the click listeners are attached, and setChecked does not
        // fire OnClickListener, so restoring the state raises no callbacks.
        upvoteBtn.setChecked(overallState == State.UPVOTED);
        downvoteBtn.setChecked(overallState == State.DOWNVOTED);

        upvoteBtn.setOnClickListener(upvoteOCL);
        downvoteBtn.setOnClickListener(downvoteOCL);

        // The downvote toggle is hidden unless the experiment enables it; an already DOWNVOTED
        // state still stays checked while hidden.
        if (!ExperimentManager.getInstance().showQuestionDownvote()) {
            downvoteBtn.setVisibility(GONE);
        } else {
            downvoteBtn.setVisibility(VISIBLE);
        }

    }
}
