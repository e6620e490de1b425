/*
 * Shows one question and lets the user answer it with text plus an optional photo, video or GIF,
 * and optionally share the answer to Twitter. onCreate binds the views and injects services, then
 * gets the question either by fetching it by id or from a serialized intent extra. questionUpdated
 * fills in the question header and copies the question's type and id into the
 * AnswerParcelableModel held in answer. Text edits, media picks and GIF search results update
 * answer, and refreshAnswerButton enables sending only when answer has content, an answerer and a
 * question id. answerQuestion may first show a one-time Twitter prompt and login, resumed through
 * update, before posting in the background and finishing with RESULT_OK.
 */
package com.peltevio.pointblank.v2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractEmojiActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.RiffsySearchActivity;
import com.peltevio.pointblank.dagger.DaggerSceneComponent;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.model.AnswerParcelableModel;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.IOException;
import java.util.EnumSet;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Activity for answering a question
 */
public class PersonalAnswerActivity extends AbstractEmojiActivity implements AbstractManager.UpdateListener {

    /**
     * EXTRA_ANSWER is used only as the key for the saved answer. EXTRA_QUESTION_ID is both a
     * launch input and the extra in the result intent.
     */
    public final static String EXTRA_ANSWER = "EXTRA_ANSWER";
    public final static String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    public final static String EXTRA_REFERRER_STRING = "EXTRA_REFERRER_STRING";

    /**
     * referrer is read once in onCreate and passed to every new AnswerParcelableModel, including
     * the one built by resetAnswer.
     */
    private String referrer;

    /**
     * These request codes are matched in onActivityResult to tell a media picker result from a GIF
     * search result.
     */
    private static final int REQUEST_MEDIA = 1;
    private static final int REQUEST_RIFFSY = 2;

    /**
     * The bound fields are package-private and not final, so the ViewBinder in the same package
     * can assign them and clear them.
     */
    @Bind(R.id.mainCoordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.asker_photo)
    ProfilePhotoView askerPhoto;
    @Bind(R.id.asker_name_tv)
    TextView askerName;
    @Bind(R.id.timestamp_tv)
    TextView timestamp;
    @Bind(R.id.question_tv)
    TextView questionText;
    @Bind(R.id.media_container)
    MediaView questionMedia;
    @Bind(R.id.asker_container)
    RelativeLayout askerContainer;
    @Bind(R.id.question_progress_container)
    View questionProgressContainer;
    @Bind(R.id.send_button)
    TextView postBtn;
    @Bind(R.id.twitter_toggle)
    ToggleButton twitterToggle;
    @Bind(R.id.gif_button)
    ImageButton gifButton;
    @Bind(R.id.media_button)
    ImageView mediaBtn;
    @Bind(R.id.emoji_toggle)
    ToggleButton emojiToggle;
    @Bind(R.id.emoji_container)
    View emojiContainer;
    @Bind(R.id.media_thumbnail_container)
    View thumbnailContainer;
    @Bind(R.id.media_thumbnail)
    SimpleDraweeView thumbnailView;
    @Bind(R.id.post_attachment_container)
    View postAttachmentContainer;
    @Bind(R.id.post_edit_text)
    EmojiconEditText postEditText;
    @Bind(R.id.post_profile)
    ProfilePhotoView profilePhotoView;

    @Inject
    ReactiveAPIService reactiveAPIService;
    @Inject
    PostManager postManager;

    private IQuestion question;
    private AnswerParcelableModel answer;
    /**
     * Set when the user taps Yes on the Twitter prompt; update reads it once to resume posting
     * after the login succeeds or is cancelled.
     */
    private boolean answerAfterTwitterLogin;
    /**
     * questionID is set only from EXTRA_QUESTION_ID, so it is null when the screen is launched
     * with a question object, and the result extra is then null too.
     */
    private String questionID;
    /**
     * Both subscriptions are kept so that onDestroy can cancel them.
     */
    private Subscription questionSubscription;
    private Subscription answererSubscription;

    /**
     * optionsMenu stays null until onCreateOptionsMenu runs; it is kept so a question that is
     * fetched later can rebuild the menu.
     */
    private Menu optionsMenu;

    /**
     * Puts the whole question in the intent, serialized under IQuestion's canonical name, so
     * onCreate can use it without a network fetch.
     */
    public static Intent getLaunchIntent(Context context, IQuestion question, String referrer) {
        Intent it = new Intent(context, PersonalAnswerActivity.class);
        it.putExtra(IQuestion.class.getCanonicalName(), question);
        it.putExtra(EXTRA_REFERRER_STRING, referrer);
        return it;
    }

    /**
     * Puts only the id in the intent; onCreate checks for the id before the question extra, so
     * this launch always fetches.
     */
    public static Intent getLaunchIntent(Context context, String questionId, String referrer) {
        Intent it = new Intent(context, PersonalAnswerActivity.class);
        it.putExtra(EXTRA_QUESTION_ID, questionId);
        it.putExtra(EXTRA_REFERRER_STRING, referrer);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_answer);
        // bind must come after setContentView, because every bound view is required to exist in
        // the layout.
        ButterKnife.bind(this);

        DaggerSceneComponent
                .builder()
                .appComponent(PointBlankApplication.getInstance().getAppComponent())
                .build()
                .inject(this);

        referrer = getIntent().getStringExtra(EXTRA_REFERRER_STRING);

        questionID = getIntent().getStringExtra(EXTRA_QUESTION_ID);
        // answer must exist before any call to questionUpdated, which writes the question's type
        // and id into it.
        answer = new AnswerParcelableModel(null, referrer);

        // The question is loaded on first creation, or again when recreation happened before the
        // fetch finished. Otherwise it comes from onRestoreInstanceState instead.
        if (savedInstanceState == null || (questionID != null
                && savedInstanceState.getSerializable(IQuestion.class.getCanonicalName()) == null)) {
            // The id path shows the progress container, and questionUpdated hides it once a
            // question arrives.
            if(questionID != null) {
                questionProgressContainer.setVisibility(View.VISIBLE);

                // The fetch runs on a new thread, and results are observed on the main thread
                // because the callbacks change views.
                questionSubscription = ReactiveAPIService.getInstance().fetchQuestion("me", questionID)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Question>() {
                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) {
                                // If the fetch fails, the user sees a toast and the screen closes.
                                Toast.makeText(PersonalAnswerActivity.this,
                                        getString(R.string.no_such_question_exists),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onNext(Question question) {
                                // A null question is handled the same way as an error.
                                if (question==null) {
                                    Toast.makeText(PersonalAnswerActivity.this,
                                            getString(R.string.no_such_question_exists),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    PersonalAnswerActivity.this.question = question;
                                    questionUpdated();
                                    refreshAnswerButton();
                                    // If the menu has not been created yet, onCreateOptionsMenu
                                    // later builds it from the question that has just been stored.
                                    if (optionsMenu != null) {
                                        updateMenu(question);
                                    }
                                }
                            }
                        });
            } else if (getIntent().hasExtra(IQuestion.class.getCanonicalName())) {
                question = (IQuestion) getIntent().getSerializableExtra(IQuestion.class.getCanonicalName());
                questionUpdated();
            } else {
                Toast.makeText(this,
                        getString(R.string.no_such_question_exists),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // This runs on every creation, including after a restore, because the answerer is not read
        // from the saved state here.
        setupAnswerer();
        refreshAnswerButton();

        setupEmoji(postEditText, emojiToggle, null);
        // The attachment bar is shown only while the soft keyboard is visible.
        setKeyboardVisibilityListener(coordinatorLayout, new AbstractEmojiActivity.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
                postAttachmentContainer.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // question is still null if the fetch had not finished; the condition in onCreate then
        // fetches it again.
        outState.putSerializable(IQuestion.class.getCanonicalName(), question);
        outState.putParcelable(EXTRA_ANSWER, answer);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate and replaces answer with the saved one, so typed text and
        // picked media come back; onAnswerUpdated then redraws the thumbnail and the send button.
        question = (IQuestion) savedInstanceState.getSerializable(IQuestion.class.getCanonicalName());
        answer = savedInstanceState.getParcelable(EXTRA_ANSWER);
        questionUpdated();
        onAnswerUpdated();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered as a TwitterManager listener only between onResume and
        // onPause.
        TwitterManager.getInstance().subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TwitterManager.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the subscriptions stops late results from touching the views of a destroyed
        // activity.
        if (questionSubscription != null) {
            questionSubscription.unsubscribe();
        }
        if (answererSubscription != null) {
            answererSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.answer_verb);
    }

    @Override
    public String getCurrentScreen() {
        return "ANSWER_VIEW";
    }

    private void questionUpdated() {
        if (questionProgressContainer.getVisibility() == View.VISIBLE) {
            questionProgressContainer.setVisibility(View.GONE);
        }

        // When question is null, only the progress container and the GIF button are updated.
        if (question != null) {
            // Set up asker information
            if (question.getDefaultAsker() == null) {
                askerContainer.setVisibility(View.GONE);
            }
            else {
                askerPhoto.setProfile(question.getDefaultAsker());
                askerName.setText(question.getDefaultAsker().getFullnameWithoutEmoji());
                timestamp.setText(Utilities.getTimeAgoDate(this, question.getCreatedAt()));
            }

            if (question.getQuestionMedia() != null) {
                questionMedia.setVisibility(View.VISIBLE);
                questionMedia.bindMedia(question.getQuestionMedia(),
                        question.isQuestionExplicit());
            }

            Utilities.setupHashTagsAndMentions(this, questionText, question.getQuestion(),
                    question.getQuestionLinks(), null);

            // set the question type in the answer object
            answer.setQuestionType(question.getQuestionType());
            answer.setQuestionId(question.getQuestionID());
            // A question without an id is marked as a status question; its question id in answer
            // stays null, so refreshAnswerButton keeps sending disabled.
            answer.setStatusQuestion(question.getQuestionID() == null);
        }

        // The experiment flag is read again on each call, so the GIF button follows the current
        // setting.
        gifButton.setVisibility(ExperimentManager.getInstance().isGifPostEnabled()
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored first, because updateMenu writes into optionsMenu; with a null
        // question it inflates the general menu.
        optionsMenu = menu;
        updateMenu(question);
        return true;
    }

    private void setupAnswerer() {
        // The cached profile is read on an io thread. Until it arrives the answerer is null and
        // sending stays disabled, and an error is only logged, so sending remains disabled.
        answererSubscription = reactiveAPIService.getCachedMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IProfile>() {
                    @Override
                    public void call(IProfile IProfile) {
                        answer.setAnswerer(IProfile);
                        profilePhotoView.setProfile(IProfile);
                        refreshAnswerButton();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                    }
                });
    }

    private void updateMenu(IQuestion question) {
        MenuInflater inflater = getMenuInflater();
        // The menu is cleared before inflating, so repeated calls don't add the same items again.
        optionsMenu.clear();
        if(question != null && Utilities.isMe(question.getDefaultAsker())) {
            inflater.inflate(R.menu.overflow_my_question, optionsMenu);
        } else {
            inflater.inflate(R.menu.overflow_question, optionsMenu);
        }
    }

    private void setResultOkAndFinish(String questionID) {
        Intent it = new Intent();
        it.putExtra(EXTRA_QUESTION_ID, questionID);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, so answer keeps its earlier media.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MEDIA:
                    onMediaResult(data);
                    break;

                case REQUEST_RIFFSY:
                    onRiffsyResult(data);
                    break;
            }
            refreshAnswerButton();
        }
    }

    @Override
    public void update(UpdateEvent event, Object data) {
        switch (event) {
            // Example: the user taps Yes, login succeeds, this case clears the flag and calls
            // answerQuestion again. TWITTER_PROMPT_SHOWN is now true, so that second call posts
            // directly.
            case TWITTER_LOGGED_IN:
                if(answerAfterTwitterLogin) {
                    answerAfterTwitterLogin = false;
                    answerQuestion();
                }
                break;

            case TWITTER_LOGGIN_CANCEL:
                ((ToggleButton) findViewById(R.id.twitter_toggle)).setChecked(false);
                if(answerAfterTwitterLogin) {
                    answerAfterTwitterLogin = false;
                    answerQuestion();
                }
                break;
        }
    }

    private void answerQuestion() {
        // The answer is added to postManager and given its client id before any posting. On the
        // second pass after a Twitter login, this addPost call runs again.
        int clientPostId = postManager.addPost(answer);
        answer.setClientPostId(clientPostId);

        // The prompt appears at most once, because TWITTER_PROMPT_SHOWN is saved before the dialog
        // is shown. It is skipped when Twitter posting is already on or the question type is USER.
        if (!PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", false)
                && !PrefManager.getInstance().getPrefBoolean("TWITTER_PROMPT_SHOWN", false)
                && question.getQuestionType() != IQuestion.Type.USER) {
            AnalyticsManager.sendGAEvent("Social",
                    "Share To Twitter Dialog Shown");
            PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.want_more_followers_share_your_answer_on_twitter))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsManager.sendGAEvent("Social",
                                    "Share To Twitter Dialog Click",
                                    "Yes?", 1l);

                            answerAfterTwitterLogin = true;
                            // This programmatic check does not change the POST_TO_TWITTER
                            // preference; only answer's flag is set.
                            twitterToggle.setChecked(true);
                            answer.setPostToTwitter(true);
                            TwitterManager.getInstance().login(PersonalAnswerActivity.this);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsManager.sendGAEvent("Social",
                                    "Share To Twitter Dialog Click",
                                    "Yes?", 0l);

                            // The post is started on an io thread and not awaited; the screen
                            // finishes right away.
                            answer.post().subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber<Object>());

                            resetAnswer();
                            setResultOkAndFinish(questionID);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            answer.post()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DefaultSubscriber<Object>());

            resetAnswer();
            setResultOkAndFinish(questionID);
        }
    }

    /**
     * Builds a fresh answer that keeps the answerer and the question fields but drops the text and
     * media; question must be non-null here.
     */
    private void resetAnswer() {
        IProfile answerer = answer.getAnswerer();
        answer = new AnswerParcelableModel(null, referrer);
        answer.setAnswerer(answerer);
        answer.setQuestionType(question.getQuestionType());
        answer.setQuestionId(question.getQuestionID());
        answer.setStatusQuestion(question.getQuestionID() == null);
    }

    private void onRiffsyResult(Intent data) {
        // The GIF search result passes true to setMediaUri, while media picker results pass false.
        answer.setMediaUri(true, data.getData());
        onAnswerUpdated();
    }

    private void onMediaResult(Intent data) {
        Uri uri = data.getData();
        // Every branch that accepts the file sets the same URI. Anything that is not a GIF, image
        // or video is cleared, shown as a snackbar error and logged.
        if(ExperimentManager.getInstance().isGifPostEnabled() && Utilities.isGif(this, uri)) {
            answer.setMediaUri(false, uri);
        } else if(Utilities.isImageOrGif(this, uri)) {
            answer.setMediaUri(false, uri);
        } else if(Utilities.isVideo(this, uri)) {
            answer.setMediaUri(false, uri);
        } else {
            answer.setMediaUri(false, null);
            Utilities.showErrorSnackbar(this, coordinatorLayout,
                    getString(R.string.your_file_type_is_not_supported_please_try_again));
            Timber.e(new IOException("Unsupported media attachment: " + uri.toString()));
        }
        onAnswerUpdated();
    }

    private void refreshAnswerButton() {
        if(answer != null) {
            // Example: text "   " with no media trims to empty, so this is false; empty text with
            // a media URI gives true.
            boolean answerPresent = (answer.getAnswer() != null && !answer.getAnswer().trim().isEmpty()) ||
                    answer.getMediaUri() != null;
            boolean answererPresent = answer.getAnswerer() != null;
            boolean isQuestion = answer.getQuestionID() != null;

            postBtn.setEnabled(answerPresent && answererPresent && isQuestion);
        }
    }

    private void showThumbnail() {
        // The thumbnail takes the place of the media and GIF buttons, so only one attachment can
        // be added at a time.
        thumbnailContainer.setVisibility(View.VISIBLE);
        mediaBtn.setVisibility(View.GONE);
        gifButton.setVisibility(View.GONE);
    }

    private void hideThumbnail() {
        thumbnailContainer.setVisibility(View.GONE);
        mediaBtn.setVisibility(View.VISIBLE);
        // The GIF button comes back only when the GIF experiment is enabled.
        if (ExperimentManager.getInstance().isGifPostEnabled()) {
            gifButton.setVisibility(View.VISIBLE);
        }
    }

    private void onAnswerUpdated() {
        if(answer.getMediaUri() == null) {
            hideThumbnail();
        } else {
            // The thumbnail's layout width and height become the decode size for the image
            // request.
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            ImageRequestBuilder imageRequestBuilder =
                    ImageRequestBuilder.newBuilderWithSource(answer.getMediaUri())
                    .setAutoRotateEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions(new ResizeOptions(layoutParams.width, layoutParams.height));

            // Auto-play makes animated GIFs move inside the thumbnail.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequestBuilder.build())
                    .setAutoPlayAnimations(true)
                    .build();

            thumbnailView.setController(controller);

            showThumbnail();
        }

        refreshAnswerButton();
    }

    @OnClick(R.id.gif_button)
    void gifButtonOnClick(View view) {
        AnalyticsMap.sendAddGifTapped();
        Intent intent = new Intent(this, RiffsySearchActivity.class);
        startActivityForResult(intent, REQUEST_RIFFSY);
    }

    @OnClick(R.id.media_button)
    void onMediaButtonClick(View view) {
        // The emoji toggle is unchecked before the media picker opens.
        emojiToggle.setChecked(false);
        Intent mediaPicker = new Intent(this, EditableMediaPickerActivity.class);
        EnumSet<MediaPickerDialogActivity.MediaAction> mediaPickerActions =
                EnumSet.of(
                        MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
                        MediaPickerDialogActivity.MediaAction.CAMERA_VIDEO,
                        MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO,
                        MediaPickerDialogActivity.MediaAction.GALLERY_VIDEO);
        // The picker receives the four allowed actions under the "media_actions" key.
        mediaPicker.putExtra("media_actions", mediaPickerActions);
        startActivityForResult(mediaPicker, REQUEST_MEDIA);
    }

    @OnCheckedChanged(R.id.twitter_toggle)
    void onTwitterToggled(CompoundButton button, boolean isChecked) {
        // isPressed skips changes made in code, such as the setChecked calls in answerQuestion and
        // update, so only real taps change the preference.
        if(button.isPressed()) {
            if(isChecked) {
                PrefManager.getInstance().setPref("POST_TO_TWITTER", true);
                // Checking the toggle also starts a Twitter login; unchecking it only saves the
                // preference.
                TwitterManager.getInstance().login(this);
            } else {
                PrefManager.getInstance().setPref("POST_TO_TWITTER", false);
            }
        }
    }

    @OnClick(R.id.emoji_container)
    void onEmojiClick(View view) {
        // Taps anywhere on the container are passed on to the emoji toggle.
        emojiToggle.performClick();
    }

    @OnClick(R.id.send_button)
    public void onPostClick() {
        AnalyticsMap.sendAnswerQuestionTextboxTapped(question);
        answerQuestion();
    }

    @OnClick({R.id.media_thumbnail, R.id.media_thumbnail_dismiss})
    void clearMedia() {
        // Reached from either the thumbnail or the dismiss view; the answer's media is cleared and
        // the thumbnail is hidden.
        answer.setMediaUri(false, null);
        onAnswerUpdated();
    }

    @OnTextChanged(R.id.post_edit_text)
    void onPostTextChanged(CharSequence text) {
        // Each change overwrites the answer with the full current text and then rechecks whether
        // sending is allowed.
        answer.setAnswer(text.toString());
        refreshAnswerButton();
    }

    @OnClick({R.id.asker_photo, R.id.asker_name_tv})
    void onAskerClicked() {
        // only open the profile of askers who are not anonymous
        if((question != null) && (question.getDefaultAsker() != null)
                && !question.getDefaultAsker().getUserID().equals("0")) {
            // The profile is opened by the asker's username.
            ProfileActivity.launchProfileActivity(this, question.getDefaultAsker().getUsername());
        }
    }
}
