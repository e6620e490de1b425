/*
 * Screen for asking one user a question. The profile arrives as a serializable intent extra, is
 * shown in the header, and becomes the only recipient of an AskQuestionParcelableModel built in
 * onCreate. The anonymity checkbox and picked media update that model as the user works, and the
 * media previews are shown or hidden to match its media URI. The ask button validates the text,
 * posts the model and closes the screen.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.exception.NullPathException;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.util.Analytics.AnalyticsEnum;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SingleAskActivity extends AbstractEmojiActivity{
    @Bind(R.id.askBox_editText)
    EmojiconEditText askBox;

    @Bind(R.id.emoji_toggle)
    ToggleButton emojiToggle;

    @Bind (R.id.profPic_imageView)
    ProfilePhotoView profilePhotoView;

    @Bind (R.id.username_textView)
    TextView usernameTextView;

    @Bind (R.id.fullName_textView)
    EmojiconTextView fullNameTextView;

    @Bind (R.id.mediaPreviewContainer)
    FrameLayout mediaPreviewContainer;

    @Bind (R.id.photoPreview)
    SimpleDraweeView photoPreview;

    @Bind (R.id.videoPreview)
    InlineVideoView videoPreview;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    /**
     * Created once in onCreate and changed in place by every handler below; askButtonOnClick posts
     * it.
     */
    private AskQuestionParcelableModel question;
    /**
     * Set by parseProfile only when the extra is present; getActionBarTitle falls back to a string
     * resource while it is null.
     */
    private ProfileV2 profile;
    /**
     * Request code matched in onActivityResult; results for any other code are passed on to the
     * superclass.
     */
    private final static int REQUEST_MEDIA = 1;

    /**
     * The intent carries no profile; callers must add a ProfileV2 extra keyed by its canonical
     * class name, or parseProfile ends the screen.
     */
    public static Intent getLaunchIntent(Context context){
        return new Intent(context, SingleAskActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.ASK_PROFILE.toString());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_ask);
        // Binding must follow setContentView and come before parseProfile, because parseProfile
        // writes into the bound photo and text views.
        ButterKnife.bind(this);

        parseProfile();

        this.question = new AskQuestionParcelableModel();
        // INDIVIDUALS with a one-element recipient list addresses the question to the displayed
        // profile alone.
        question.setAudienceType(AskQuestionParcelableModel.AudienceType.INDIVIDUALS);
        question.setRecipients(
                new ArrayList<>(
                        Arrays.asList(profile)
                )
        );

        setupEmoji(askBox, emojiToggle, null);
    }

    /**
     * A missing profile, or one whose username is null or empty, is reported, shown as an internal
     * error and ends the screen. Otherwise the photo, full name without emoji and username fill
     * the header.
     */
    private void parseProfile() {
        if (getIntent().getSerializableExtra(ProfileV2.class.getCanonicalName()) != null) {
            this.profile = (ProfileV2) getIntent().getSerializableExtra(ProfileV2.class.getCanonicalName());
        }

        if (profile == null
                || profile.getUsername() == null
                || profile.getUsername().isEmpty()) {
            ErrorReporter.report(new Throwable("No Profile"));
            Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.an_internal_server_error_occurred));
            finish();
        } else {
            profilePhotoView.setProfile(profile);
            fullNameTextView.setText(profile.getFullnameWithoutEmoji());
            usernameTextView.setText(profile.getUsername());
        }
    }

    @Override
    protected String getActionBarTitle() {
        // Shows the addressee's display name, or the generic ask title when no profile was read.
        return profile != null ? profile.getDisplayName() : getString(R.string.ask_a_question);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns early and leaves any earlier attachment as it was. On success
        // the URI is stored and every preview hidden first. Then only the preview matching the
        // media type is shown. An image that cannot be loaded, or a file that is neither image nor
        // video, is cleared from the model again, so a rejected file does not stay attached.
        switch (requestCode) {
            case REQUEST_MEDIA:
                if (resultCode != RESULT_OK) {
                    return;
                }
                Uri uri = data.getData();
                question.setMediaUri(null, uri);

                photoPreview.setVisibility(View.GONE);
                videoPreview.setVisibility(View.GONE);
                mediaPreviewContainer.setVisibility(View.GONE);

                if (Utilities.isImageOrGif(this, uri)) {
                    try {
                        Utilities.setImageWithCorrectOrientation(this, uri, photoPreview);
                        photoPreview.setVisibility(View.VISIBLE);
                        mediaPreviewContainer.setVisibility(View.VISIBLE);
                    } catch (NullPathException e) {
                        question.setMediaUri(null, null);
                        ErrorReporter.report(e);
                    }
                } else if (Utilities.isVideo(this, uri)) {
                    videoPreview.setVideoURL(uri.toString(), uri.toString(), false, null);
                    videoPreview.setVisibility(View.VISIBLE);
                    mediaPreviewContainer.setVisibility(View.VISIBLE);
                } else {
                    question.setMediaUri(null, null);
                    Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.your_file_type_is_not_supported_please_try_again));
                    ErrorReporter.report(new IOException("Unsupported media attachment: " + uri.toString()));
                }
        break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Resets the emoji toggle to off each time the screen leaves the foreground.
        emojiToggle.setChecked(false);
        super.onPause();
    }

    @OnCheckedChanged(R.id.askBox_checkBox)
    void anonymousOnCheckedChanged(CompoundButton view, boolean checked) {
        // Copies the checkbox state straight into the model; it takes effect only when the
        // question is posted.
        question.setIsAnonymous(checked);
    }

    @OnClick(R.id.ask_button)
    void askButtonOnClick(View view) {
        // The emptiness check trims the text, but the 255-character check and the posted text both
        // use the whitespace-limited, untrimmed string. Example: 250 visible characters with three
        // spaces on each side make 256 characters and show the too-long error. Input of only
        // spaces trims to empty and asks for a question.
        String limitQuestion = Utilities.limitWhitespace(askBox.getText().toString());
        String trimmedQuestion = limitQuestion.trim();

        if (trimmedQuestion.isEmpty()) {
            Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.please_provide_a_question));

        } else if (limitQuestion.length() > 255) {
            Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.your_question_is_too_long));

        } else {
            question.setQuestion(limitQuestion);
            // finish runs right after post returns, without waiting for any posting result.
            question.post(this, null, false);
            finish();
        }
    }

    @OnClick(R.id.questionContainer)
    void questionContainerOnClick(View view) {
        // Tapping anywhere in the question area focuses the edit box and asks for the soft
        // keyboard. SHOW_IMPLICIT makes this a request the system may decline rather than a forced
        // show.
        askBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(askBox, InputMethodManager.SHOW_IMPLICIT);
    }

    @OnClick(R.id.close_btn)
    void mediaCancelButtonOnClick(View view) {
        // Leaves the same end state as a rejected file in onActivityResult: no media in the model
        // and every preview hidden.
        question.setMediaUri(null, null);
        photoPreview.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        mediaPreviewContainer.setVisibility(View.GONE);
    }

    @Override
    public String getCurrentScreen() {
        // Fixed screen name reported for analytics.
        return "ASK_PROFILE";
    }
}
