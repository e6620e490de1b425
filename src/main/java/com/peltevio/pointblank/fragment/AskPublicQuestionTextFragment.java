/*
 * Hosts the text step of asking a public question. It takes the question model from its arguments,
 * fills an emoji-capable mention text field with the current question and, on the Next menu
 * action, checks the typed text, writes it into the model and hands the model to the registered
 * listener. The arguments must be set before onCreate runs, and onCreateView binds the views
 * before onViewCreated uses them. A one-time tooltip is shown over the layout until the user
 * dismisses it, after which a stored preference keeps it from showing again.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tooltip.popup.Tooltip;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractEmojiActivity;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.MentionEditText;

import crash.reporting.ErrorReporter;

public class AskPublicQuestionTextFragment extends AbstractPointBlankFragment {
    /**
     * Receives the same model instance the fragment holds, already updated with the checked text.
     */
    public interface OnNextClickedListener {
        void onNextClicked(AskQuestionParcelableModel question);
    }
    /**
     * Required in onCreate. updateQuestion may replace it later, but the edit text is filled from
     * it only once, in onViewCreated.
     */
    private AskQuestionParcelableModel question;
    private OnNextClickedListener listener;
    /**
     * Its name is recorded as the current fragment when the fragment is visible; a null value is
     * reported instead.
     */
    private AskPublicQuestionActivity.Screen screen;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.askQuestionTextFragment_editText)
    MentionEditText questionEditText;

    @Bind(R.id.askQuestionTextFragment_emojiToggle)
    ToggleButton emojiToggleButton;

    @Bind(R.id.askQuestion_charCount)
    TextView charCountView;

    private Tooltip tooltip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        screen = (AskPublicQuestionActivity.Screen) getArguments().getSerializable("EXTRA_SCREEN");
        question = getArguments().getParcelable("STATE_QUESTION");
        // A missing STATE_QUESTION argument stops creation here, rather than failing later when
        // the text or the Next action reads the model.
        if(question == null)
            throw new NullPointerException();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_ask_text, container, false);
        ButterKnife.bind(this, rootView);

        View tip = getActivity().getLayoutInflater().inflate(R.layout.tooltip_public_ask, container, false);

        tooltip = new Tooltip(getContext())
                .setContentView(tip)
                .setBackgroundColor(getResources().getColor(R.color.divider_lines))
                .setPosition(1)
                .setOutsideTouchable(false)
                .setFadeAnimation(300, 0.0F, 1.0F)
                .setOverlayColor(getResources().getColor(R.color.black_40))
                .setOnDismissListener(new Tooltip.OnDismissListener() {
                    @Override
                    public void onDismissed() {
                        // Any dismissal, whether by the got-it button or otherwise, marks the
                        // tooltip as seen, so later layout passes no longer show it.
                        PrefManager.getInstance().setPref("HAS_SEEN_PUBLIC_ASK_TT", true);
                    }
                });

        tip.findViewById(R.id.got_it_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.dismiss();
            }
        });

        charCountView.setVisibility(View.GONE);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes can fire many times. The isShowing check keeps a tooltip that is
                // already up from being shown again, and the activity checks skip layouts that
                // arrive after the fragment has left or while the activity is finishing.
                if(!tooltip.getPopupWindow().isShowing() && !PrefManager.getInstance().getPrefBoolean("HAS_SEEN_PUBLIC_ASK_TT", false)
                        && getActivity() != null && !getActivity().isFinishing()) {
                    tooltip.setAnchor(rootView.findViewById(R.id.toolTipAnchor));
                    tooltip.show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host activity must be an AbstractEmojiActivity, or the cast for the emoji setup
        // below fails.
        super.onViewCreated(view, savedInstanceState);

        ((AbstractEmojiActivity) getActivity())
                .setupEmoji(questionEditText, emojiToggleButton, null);

        // set question initially
        questionEditText.setText(question.getQuestion());
        // Puts the cursor after the existing text; a 20-character question, for example, leaves it
        // at position 20.
        questionEditText.setSelection(questionEditText.getText().length());
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        if(screen != null) {
            PointBlankApplication.getInstance().setCurrentFragmentName(screen.name());
        } else {
            ErrorReporter.report(new NullPointerException("Null screen in " +
                    "AskPublicQuestionTextFragment"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menus, so only the ask_text items show.
        menu.clear();
        inflater.inflate(R.menu.ask_text, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch(item.getItemId()) {
            case R.id.action_next:
                // Shadows the model field; this.question below refers to the model.
                final String question = questionEditText.getText().toString();

                if(question.trim().isEmpty()) {
                    Utilities.showErrorSnackbar(getContext(), coordinatorLayout,
                            getString(R.string.please_provide_a_question));
                    return false;
                }
                // Length is checked on the untrimmed text, so spaces count. A 255-character
                // question passes, while 256 characters shows the error and nothing is sent.
                if (question.length() > 255) {
                    Utilities.showErrorSnackbar(getContext(), coordinatorLayout,
                            getString(R.string.your_question_is_too_long));
                    return false;
                }

                // With no listener, the model is left unchanged, yet the item still counts as
                // handled.
                if(listener != null) {
                    this.question.setQuestion(question);
                    listener.onNextClicked(this.question);
                }
                handled = true;
            break;
        }

        // Items other than Next fall through to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.ask_a_question);
    }

    /**
     * Replaces the model that Next will fill, but does not change the text already shown.
     */
    public void updateQuestion(AskQuestionParcelableModel question) {
        this.question = question;
    }

    public void setOnNextClickedListener(OnNextClickedListener listener) {
        this.listener = listener;
    }
}
