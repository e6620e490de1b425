/*
 * Shows a one-time prompt inviting the user to post their first question. The screen marks the
 * onboarding as seen, loads the cached profile to show its photo, and on first creation may
 * prefill the text box with a sample question before logging a presented event. Done posts the
 * typed text to everyone, not anonymously, and Skip only logs a skip; both close the screen. The
 * typed text is carried across recreation through the saved instance state.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import timber.log.Timber;

import com.talmetec.service.tracking.event.AskOnboardingAskTappedEvent;
import com.talmetec.service.tracking.event.AskOnboardingPresentedEvent;
import com.talmetec.service.tracking.event.AskOnboardingSkippedEvent;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.view.MentionEditText;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OnboardingAskActivity extends AbstractPointBlankActivity {

    @Bind(R.id.profile_photo)
    ProfilePhotoView profilePhotoView;

    @Bind(R.id.post_edit_text)
    MentionEditText postEditText;

    private static final String EXTRA_POST_TEXT = "EXTRA_POST_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_ask);
        ButterKnife.bind(this);

        // The flag is written as soon as the screen is created, so the user counts as having seen
        // the prompt even after skipping or leaving it.
        PrefManager.getInstance().setPref("HAS_SEEN_ASK_ONBOARDING", true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.transparent));
        }

        // subscribeOn(io) runs the profile fetch off the main thread, and observeOn(mainThread)
        // delivers the result where setProfile may touch the view. On error the failure is only
        // logged and the photo is left unset.
        ReactiveAPIService.getInstance().getCachedMyProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<IProfile>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(IProfile profile) {
                        profilePhotoView.setProfile(profile);
                    }
                });

        // A null bundle means this is a fresh launch. On recreation the text comes from
        // onRestoreInstanceState instead, and the presented event is not sent a second time.
        if (savedInstanceState == null) {
            if (ExperimentManager.getInstance().shouldPrefillOnboardingAskQuestion()) {
                List<String> firstQuestions = ExperimentManager.getInstance().getOnboardingAskPlaceholderQuestions();
                // If the experiment gives no sample questions, the default prompt string is used.
                if (firstQuestions.isEmpty()) {
                    postEditText.setText(getString(R.string.hey_kiwi_whats_happening));
                } else {
                    // This picks one entry uniformly. For example, with 3 questions nextInt(3)
                    // returns 0, 1 or 2.
                    postEditText.setText(firstQuestions.get(new Random().nextInt(firstQuestions.size())));
                }
                // Selecting the prefilled text means the first keystroke replaces it instead of
                // appending to it.
                postEditText.selectAll();
            }

            ReactiveAPIService.getInstance().sendBatchedEventV2(new AskOnboardingPresentedEvent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_onboarding_ask, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Skip logs the skipped event and closes the screen without posting. Any other item, such
        // as the toolbar's up button, goes to the base class.
        switch (item.getItemId()) {
            case R.id.skip:
                ReactiveAPIService.getInstance().sendBatchedEventV2(new AskOnboardingSkippedEvent());
                this.finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current text is saved under EXTRA_POST_TEXT so onRestoreInstanceState can put it
        // back.
        outState.putString(EXTRA_POST_TEXT, postEditText.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved text overrides whatever onCreate put in the box.
        postEditText.setText(savedInstanceState.getString(EXTRA_POST_TEXT));
    }

    @OnClick(R.id.done_button)
    void doneButtonOnClick(View v) {
        String question = postEditText.getText().toString();
        // The event's flag is true only when the user posts the default prompt string exactly as
        // it is.
        ReactiveAPIService.getInstance().sendBatchedEventV2(
                new AskOnboardingAskTappedEvent(getString(R.string.hey_kiwi_whats_happening).equals(question)));
        // The question is built with audience EVERYONE and not anonymous, then posted from this
        // activity. The screen finishes straight away without waiting on the post.
        AskQuestionParcelableModel questionParcelableModel = new AskQuestionParcelableModel();
        questionParcelableModel.setQuestion(question);
        questionParcelableModel.setAudienceType(AskQuestionParcelableModel.AudienceType.EVERYONE);
        questionParcelableModel.setIsAnonymous(false);
        questionParcelableModel.post(this, null, true);
        this.finish();
    }

    @Override
    public String getCurrentScreen() {
        // This is the screen name this activity reports for tracking.
        return "ASK_ONBOARDING";
    }
}
