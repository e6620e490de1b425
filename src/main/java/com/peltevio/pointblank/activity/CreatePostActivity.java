/*
 * Composes and sends a post: an answer to a question, a status update or a comment reply, with
 * optional text and one photo, video or GIF. The launch intent sets the post kind and context,
 * which onCreate copies into an AnswerParcelableModel draft. onResume rebuilds the preview, input
 * handlers, Twitter toggle and post button from that draft. The post button sends answers through
 * performAnswer and statuses or comments through postStatus. A server post that arrives while the
 * screen is stopped waits in pendingPost until onStart, and setResultOkAndFinish returns posts to
 * the caller.
 */
package com.peltevio.pointblank.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.event.PostUpdatedEvent;
import com.peltevio.pointblank.exception.NullPathException;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.Parent;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.MediaUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.EditableMediaPickerActivity;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;
import com.peltevio.pointblank.v2.model.AnswerParcelableModel;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.IOException;
import java.util.EnumSet;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class CreatePostActivity extends AbstractEmojiActivity implements AbstractManager.UpdateListener {
    /**
     * onActivityResult uses these request codes to tell results of the media picker apart from
     * results of the GIF search.
     */
    private static final int REQUEST_MEDIA = 1;
    private static final int REQUEST_RIFFSY = 2;

    public static final String STATE_QUESTION = "STATE_QUESTION";
    public static final String STATE_ANSWER = "STATE_ANSWER";
    public static final String STATE_ANSWER_AFTER_TWITTER = "STATE_ANSWER_AFTER_TWITTER";

    public static final String EXTRA_PARENT = "EXTRA_PARENT";
    public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    public static final String EXTRA_QUESTION_STRING = "EXTRA_QUESTION_STRING";
    public static final String EXTRA_REFERRER_STRING = "EXTRA_REFERRER_STRING";
    public static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    public static final String EXTRA_REPLY_TO_POST_ID = "EXTRA_REPLY_TO_POST_ID";
    public static final String EXTRA_REPLY_TO_USER_ID = "EXTRA_REPLY_TO_USER_ID";
    public static final String EXTRA_CLIENT_POST_ID = "EXTRA_CLIENT_POST_ID";
    public static final String EXTRA_POST = "EXTRA_POST";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * These post kinds travel in EXTRA_TYPE. TYPE_ANSWER goes through performAnswer; the other two
     * go through postStatus, where TYPE_COMMENT also selects the comment subscriber.
     */
    public static final int TYPE_ANSWER = 17;
    public static final int TYPE_STATUS = 18;
    public static final int TYPE_COMMENT = 19;

    private int type;
    private String referrer;
    private Screen screen;
    private IQuestion question;
    private AnswerParcelableModel answer;
    private ProgressDialog progressDialog;
    private String replyToPostId;
    private String replyToUserId;
    /**
     * Holds the id the post manager assigns in postStatus. For answers it stays -1, and
     * setResultOkAndFinish still sends that -1 back to the caller.
     */
    private int clientPostId = -1;

    /**
     * Set when the user accepts the Twitter prompt. update() clears it and retries performAnswer
     * once the login succeeds or is cancelled. It is kept in the saved instance state.
     */
    private boolean answerAfterTwitterLogin = false;
    /**
     * True between onStart and onStop. The subscribers finish the screen only while this is true;
     * otherwise they store the post in pendingPost.
     */
    private boolean isStarted;
    private Post pendingPost = null;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.fullname_tv)
    TextView fullnameText;

    @Bind(R.id.profile_photo)
    ProfilePhotoView profilePhoto;

    @Bind(R.id.answer_et)
    EmojiconEditText answerText;

    @Bind(R.id.post_btn)
    TextView postBtn;

    @Bind(R.id.twitter_toggle)
    ToggleButton twitterToggle;

    @Bind(R.id.gifButton)
    ImageButton gifButton;

    @Bind(R.id.media_btn)
    ToggleButton mediaBtn;

    @Bind(R.id.emoji_toggle)
    ToggleButton emojiToggle;

    @Bind(R.id.emoji_container)
    View emojiContainer;

    @Bind(R.id.media_preview_container)
    FrameLayout mediaPreviewContainer;

    @Bind(R.id.photo_preview)
    SimpleDraweeView photoPreview;

    @Bind(R.id.video_preview)
    InlineVideoView videoPreview;

    @Bind(R.id.profile_container)
    RelativeLayout profileContainer;

    /**
     * Arrives through EXTRA_SCREEN. It is reported as the current screen and sent with
     * status-update analytics.
     */
    public enum Screen {
        ANSWER_VIEW,
        POST_VIEW,
        STATUS_UPDATE_MODAL,
        QUESTION_VIEW
    }

    /**
     * Launch for answering a question object that the caller already has. The object is stored
     * under the interface's canonical class name, and populateAnswerModel reads it back under that
     * key.
     */
    public static Intent getLaunchIntent(Context context, IQuestion question, String referrer, Screen screen, @Nullable Parent parent) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(IQuestion.class.getCanonicalName(), question);
        intent.putExtra(EXTRA_REFERRER_STRING, referrer);
        intent.putExtra(EXTRA_PARENT, parent);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_TYPE, TYPE_ANSWER);

        return intent;
    }

    /**
     * One entry point serves both replies and status updates. For example, a replyToPostId of
     * "abc" gives TYPE_COMMENT, while null gives TYPE_STATUS.
     */
    public static Intent getLaunchIntent(Context context, final String replyToPostId, String replyToUserId, String referrer, Screen screen, @Nullable Parent parent) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_REPLY_TO_POST_ID, replyToPostId);
        intent.putExtra(EXTRA_REPLY_TO_USER_ID, replyToUserId);
        intent.putExtra(EXTRA_REFERRER_STRING, referrer);
        intent.putExtra(EXTRA_PARENT, parent);
        intent.putExtra(EXTRA_SCREEN, screen);
        int type = (replyToPostId == null) ? TYPE_STATUS : TYPE_COMMENT;
        intent.putExtra(EXTRA_TYPE, type);

        return intent;
    }

    /**
     * Launch for answering by question id only. populateAnswerModel then fetches the question from
     * the server.
     */
    public static Intent getLaunchIntent(Context context, String questionID, String referrer, Screen screen, @Nullable Parent parent) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionID);
        intent.putExtra(EXTRA_REFERRER_STRING, referrer);
        intent.putExtra(EXTRA_PARENT, parent);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_TYPE, TYPE_ANSWER);

        return intent;
    }

    /**
     * Launch for answering free question text with no parent. populateAnswerModel checks this
     * extra before any other question source.
     */
    public static Intent getLaunchIntentForStatusQuestion(Context context, String question, String referrer, Screen screen) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_QUESTION_STRING, question);
        intent.putExtra(EXTRA_REFERRER_STRING, referrer);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_TYPE, TYPE_ANSWER);

        return intent;
    }

    @Override
    public String getCurrentScreen() {
        // Depends on EXTRA_SCREEN, which every launch intent above sets.
        return screen.name();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        // Binding has to happen before any code touches the annotated view fields.
        ButterKnife.bind(this);

        screen = (Screen) getIntent().getSerializableExtra(EXTRA_SCREEN);
        referrer = getIntent().getStringExtra(EXTRA_REFERRER_STRING);
        // answer is the draft for the whole screen. If the activity is recreated,
        // onRestoreInstanceState replaces it with the saved copy.
        answer = new AnswerParcelableModel((Parent) getIntent().getSerializableExtra(EXTRA_PARENT), referrer);

        replyToPostId = getIntent().getStringExtra(EXTRA_REPLY_TO_POST_ID);
        replyToUserId = getIntent().getStringExtra(EXTRA_REPLY_TO_USER_ID);
        // If the intent has no EXTRA_TYPE, the screen treats the post as a status update.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_STATUS);

        if (type == TYPE_ANSWER) {
            populateAnswerModel();
        }

        setGifVisibility();

        // The profile loads asynchronously. Until it supplies the answerer, hasAnswer returns
        // false and the post button stays disabled.
        setupProfile();
    }

    private void setGifVisibility() {
        // An experiment flag controls this. onActivityResult checks the same flag when deciding
        // whether a picked GIF is shown animated.
        if (ExperimentManager.getInstance().isGifPostEnabled()) {
            gifButton.setVisibility(View.VISIBLE);
        } else {
            gifButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the question in priority order: explicit question text first, then a passed
     * question object when no id was given, otherwise a network fetch by id.
     */
    private void populateAnswerModel() {
        final String questionID = getIntent().getStringExtra(EXTRA_QUESTION_ID);
        answer.setQuestionId(questionID);
        question = (IQuestion) getIntent().getSerializableExtra(IQuestion.class.getCanonicalName());

        if (getIntent().hasExtra(EXTRA_QUESTION_STRING)) {
            answer.setQuestion(getIntent().getStringExtra(EXTRA_QUESTION_STRING));
        } else if (questionID == null && question != null) {
            question = (IQuestion) getIntent().getSerializableExtra(IQuestion.class.getCanonicalName());
            answer.setQuestion(question.getQuestion());
            answer.setQuestionId(question.getQuestionID());
        } else{
            // Registers this activity for manager updates. onDestroy removes the registration.
            KiwiAPIManager.getInstance().subscribe(this);
            fetchQuestion(questionID);
        }

        // With a question object, the routing settings are copied from it, and a null question id
        // marks the answer as a status question. Without one, the defaults make it an anonymous
        // USER status question. When only an id was passed, these defaults stay, and the fetch
        // callback later sets just the question text.
        if (question != null) {
            answer.setQuestionType(question.getQuestionType());
            answer.setToAllFollowers(question.toAllFollowers());
            answer.setIsAnonymous(question.isAnonymous());
            answer.setQuestionId(question.getQuestionID());
            answer.setStatusQuestion(question.getQuestionID() == null);
            answer.setDefaultAsker(question.getDefaultAsker());
        } else {
            answer.setIsAnonymous(true);
            answer.setStatusQuestion(true);
            answer.setQuestionType(IQuestion.Type.USER);
        }
    }

    /**
     * Requests the question for "me" on a new thread and handles the reply on the main thread. An
     * error or a null question shows a snackbar and closes the screen. Success stores the
     * question, copies its text into the draft and rebuilds the input through questionUpdated.
     */
    private void fetchQuestion(final String questionID) {
        ReactiveAPIService.getInstance().fetchQuestion("me", questionID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Question>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.showErrorSnackbar(CreatePostActivity.this,
                                coordinatorLayout,
                                getString(R.string.no_such_question_exists));
                        finish();
                    }

                    @Override
                    public void onNext(Question question) {
                        if (question == null) {
                            Utilities.showErrorSnackbar(CreatePostActivity.this,
                                    coordinatorLayout,
                                    getString(R.string.no_such_question_exists));
                            finish();
                        } else {
                            CreatePostActivity.this.question = question;
                            CreatePostActivity.this.answer.setQuestion(CreatePostActivity.this.question.getQuestion());

                            questionUpdated();
                        }
                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The draft, question and pending-Twitter flag survive recreation. pendingPost and
        // clientPostId are not saved.
        outState.putParcelable(STATE_ANSWER, answer);
        outState.putSerializable(STATE_QUESTION, question);
        outState.putBoolean(STATE_ANSWER_AFTER_TWITTER, answerAfterTwitterLogin);
    }

    /**
     * Android calls this after onStart and before onResume, so onResume builds the preview from
     * the restored draft.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        answer = savedInstanceState.getParcelable(STATE_ANSWER);
        question = (IQuestion) savedInstanceState.getSerializable(STATE_QUESTION);
        answerAfterTwitterLogin = savedInstanceState.getBoolean(STATE_ANSWER_AFTER_TWITTER);
    }

    /**
     * Runs from onResume and again after a successful question fetch.
     */
    private void questionUpdated() {
        setupMediaButtons();
        setupAnswer();
    }

    @OnClick(R.id.gifButton)
    void gifButtonOnClick(View view) {
        AnalyticsMap.sendAddGifTapped();

        final Intent intent = new Intent(this, RiffsySearchActivity.class);
        startActivityForResult(intent, REQUEST_RIFFSY);
    }

    @OnClick(R.id.close_btn)
    void clearMedia() {
        answer.setMediaUri(false, null);
        photoPreview.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);

        hideMedia();
        refreshAnswerButton();
    }

    @OnClick(R.id.answer_container)
    void answerContainerOnClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(answerText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void setupMediaButtons() {
        mediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the emoji panel before handing off to the picker.
                emojiToggle.setChecked(false);

                final Intent mediaPicker = new Intent(CreatePostActivity.this, EditableMediaPickerActivity.class);
                // Offers camera and gallery sources for both photos and videos. The picker reads
                // the set from the "media_actions" extra.
                final EnumSet<MediaPickerDialogActivity.MediaAction> mediaPickerActions = EnumSet.of(MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
                        MediaPickerDialogActivity.MediaAction.CAMERA_VIDEO,
                        MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO,
                        MediaPickerDialogActivity.MediaAction.GALLERY_VIDEO);
                mediaPicker.putExtra("media_actions", mediaPickerActions);
                startActivityForResult(mediaPicker, REQUEST_MEDIA);
            }
        });
    }

    /**
     * Reads the cached profile and handles it on the main thread. A non-null profile becomes the
     * draft's answerer and fills the header, while null hides the header. Errors are ignored,
     * which leaves no answerer, so posting stays disabled.
     */
    private void setupProfile() {
        ReactiveAPIService.getInstance()
                .getCachedMyProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IProfile>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(IProfile profile) {
                        if (profile != null) {
                            answer.setAnswerer(profile);
                            profileContainer.setVisibility(View.VISIBLE);
                            profilePhoto.setProfile(profile);
                            fullnameText.setText(profile.getFullnameWithoutEmoji());
                        } else {
                            profileContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setupAnswer() {
        // Connects the emoji keyboard to the answer field, with the toggle switching between it
        // and the text keyboard.
        setupEmoji(answerText, emojiToggle, null);

        emojiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the container acts like a tap on the emoji toggle.
                emojiToggle.performClick();
            }
        });

        answerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scans the edited text, deletes the newline characters it meets, then re-checks
                // whether posting is allowed.
                for (int i = 0; i <= s.length() - 1; i++) {
                    if ("\n".equals(s.subSequence(i, i + 1).toString())) {
                        s.replace(i, i + 1, "");
                    }
                }

                refreshAnswerButton();
            }
        });

        InputFilter[] FilterArray = new InputFilter[1];
        // The maximum length comes from the experiment configuration. setFilters replaces every
        // filter on the field with this single length filter.
        FilterArray[0] = new InputFilter.LengthFilter(ExperimentManager.getInstance().charLimitAnswers());
        answerText.setFilters(FilterArray);

        answerText.requestFocus();
    }

    private void setupTwitterBtn() {
        // The toggle's starting state comes from the stored preference, and that value is also
        // copied into the draft.
        boolean postToTwitter = PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", false);
        answer.setPostToTwitter(postToTwitter);
        twitterToggle.setChecked(postToTwitter);

        twitterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the toggle stores the preference and starts a Twitter login, whose
                // outcome comes back through update(). Unchecking only stores false.
                if (isChecked) {
                    PrefManager.getInstance().setPref("POST_TO_TWITTER", true);
                    TwitterManager.getInstance().login(CreatePostActivity.this);
                } else {
                    PrefManager.getInstance().setPref("POST_TO_TWITTER", false);
                }
            }
        });
    }

    private void showWaitingDialog() {
        // The dialog is cancelable, so the user can dismiss it before the server replies.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        progressDialog.setCancelable(true);
    }

    /**
     * Also re-enables the post button that postStatus disabled. It checks for null, so it works
     * even when no dialog was shown.
     */
    public void hideDialog() {
        postBtn.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @OnClick(R.id.post_btn)
    void postAnswer() {
        // Answers go through performAnswer, and statuses and comments go through postStatus.
        if (type == TYPE_ANSWER) {
            performAnswer();
        } else {
            postStatus();
        }
    }

    /**
     * Requires a loaded profile and either text or media. A GIF attachment is sent as a URL string
     * and any other attachment as a Uri, so at most one of mediaPath and gifUrl is non-null.
     */
    private void postStatus() {
        if (hasAnswer()) {
            answer.setAnswer(answerText.getText().toString());

            Uri mediaPath = null;
            String gifUrl = null;
            if (answer.hasGifMedia()) {
                gifUrl = answer.getMediaUri().toString();
            } else {
                mediaPath = answer.getMediaUri();
            }

            // Adds a local copy of the post and stores the returned id in the draft. The
            // subscribers update that local post by this id, and the caller receives the id in the
            // result.
            clientPostId = PointBlankApplication.getInstance().getAppComponent().getPostManager().addPost(answer);
            answer.setClientPostId(clientPostId);

            // With media attached, the screen returns right away while the request continues. A
            // text-only post waits behind the progress dialog for the server reply.
            if (answer.getMediaUri() != null) {
                setResultOkAndFinish(answer);
            } else {
                postBtn.setEnabled(false);
                showWaitingDialog();
            }

            // subscribe to observable and you're good to go
            ReactiveAPIService.getInstance().postStatusV2(
                    "me",
                    mediaPath,
                    gifUrl,
                    answer.getAnswer(),
                    null,
                    answer.getPostToTwitter(),
                    replyToPostId,
                    replyToUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(type == TYPE_COMMENT? getCommentSubscriber() : getStatusSubscriber());
        } else {
            Utilities.showToastAtTop(this, getString(R.string.answer_cannot_be_empty), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles server replies to comments. On success it finishes with the server post if the
     * screen is started, otherwise it stores the post for onStart. Either way it updates the local
     * post by clientPostId and broadcasts a PostUpdatedEvent. On error it sends the same update
     * and event with a null post.
     */
    private Subscriber<Post> getCommentSubscriber() {
        return new Subscriber<Post>() {

            @Override
            public void onCompleted() {
                hideDialog();
                // The reply toast appears on completion, after onNext has handled the post.
                Toast.makeText(CreatePostActivity.this, R.string.your_reply_has_been_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                hideDialog();

                PointBlankApplication.getInstance()
                        .getAppComponent()
                        .getPostManager()
                        .updatePostByClientPostId(clientPostId, null);

                EventBus.getDefault().post(new PostUpdatedEvent(clientPostId, null));
            }

            @Override
            public void onNext(Post post) {
                if (isStarted) {
                    hideDialog();
                    setResultOkAndFinish(post);
                } else {
                    pendingPost = post;
                }

                PointBlankApplication.getInstance()
                        .getAppComponent()
                        .getPostManager()
                        .updatePostByClientPostId(clientPostId, post);

                EventBus.getDefault().post(new PostUpdatedEvent(clientPostId, post));
            }
        };
    }

    /**
     * Handles server replies to status updates. On success it sends analytics and zeroes the
     * stored fetch timestamps; the media timestamp is zeroed only when the draft has an
     * attachment. Failure updates the local post with null, as the comment path does.
     */
    private Subscriber<Post> getStatusSubscriber() {
        return new Subscriber<Post>() {

            @Override
            public void onCompleted() {
                hideDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideDialog();
                Timber.e(e);

                PointBlankApplication.getInstance()
                        .getAppComponent()
                        .getPostManager()
                        .updatePostByClientPostId(clientPostId, null);

                EventBus.getDefault().post(new PostUpdatedEvent(clientPostId, null));
            }

            @Override
            public void onNext(Post post) {
                // send analytics event
                AnalyticsMap.sendStatusUpdateCreated(screen.name(), referrer, post);

                PrefManager.getInstance().setPref("LAST_USER_FETCH", 0L);

                if (answer.getMediaUri() != null) {
                    PrefManager.getInstance().setPref("LAST_PROFILE_MEDIA_FETCH", 0L);
                }

                if (isStarted) {
                    hideDialog();

                    // Temporary media files are deleted only when the Twitter toggle is checked.
                    if (twitterToggle.isChecked()) {
                        Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                        MediaUtils.deleteTempFiles();
                    }

                    // When the screen is started, it finishes without setting a new result. A post
                    // stored while the screen was stopped is instead returned with a result by
                    // onStart.
                    finish();
                } else {
                    pendingPost = post;
                }
            }
        };
    }

    private void performAnswer() {
        // Sends the answer in the background through answer.post(). The result returned to the
        // caller is the draft model, not a server post.
        if (hasAnswer()) {
            answer.setAnswer(answerText.getText().toString());

            // Either preference skips the Twitter prompt, so the prompt is shown at most once per
            // stored preferences.
            if (PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", false)
                    || PrefManager.getInstance().getPrefBoolean("TWITTER_PROMPT_SHOWN", false) ) {
                answer.post()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DefaultSubscriber());

                setResultOkAndFinish(answer);
            } else {
                // show twitter dialog
                AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Shown");
                // The flag is stored before the dialog appears. A later call then posts directly,
                // even if the dialog is dismissed without a choice.
                PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setMessage(getString(R.string.want_more_followers_share_your_answer_on_twitter))
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    // Yes does not post here. Checking the toggle fires its
                                    // listener, which starts the Twitter login, and update() calls
                                    // performAnswer again when the login ends. By then
                                    // TWITTER_PROMPT_SHOWN is true, so that second call posts
                                    // directly.
                                    public void onClick(DialogInterface dialog, int id) {
                                        AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Click", "Yes?", 1L);
                                        answerAfterTwitterLogin = true;
                                        twitterToggle.setChecked(true);
                                        answer.setPostToTwitter(true);
                                    }
                                })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            // No posts immediately without Twitter sharing and returns the draft
                            // to the caller.
                            public void onClick(DialogInterface dialog, int id) {
                                AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Click", "Yes?", 0L);
                                answer.post()
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new DefaultSubscriber());

                                setResultOkAndFinish(answer);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            Utilities.showToastAtTop(this, getString(R.string.answer_cannot_be_empty), Toast.LENGTH_SHORT);
        }
    }

    /**
     * True only when an answerer is loaded and the text is non-blank or media is attached. For
     * example, "   " with no media gives false, "   " with a photo gives true, and "hi" before the
     * profile loads gives false.
     */
    private boolean hasAnswer() {
        return (answer.getAnswerer() != null
                && !(answerText.getText().toString().trim().isEmpty() && !answer.hasMedia()));
    }

    private void refreshAnswerButton() {
        postBtn.setEnabled(hasAnswer());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Twitter listener is registered only while the screen is resumed; onPause removes it.
        TwitterManager.getInstance().subscribe(this);

        // Rebuilds the preview from the draft. This covers a restored draft and a GIF search
        // result stored by onActivityResult, which Android runs just before onResume.
        Uri data = answer.getMediaUri();
        // Media from the GIF search is shown animated through a Fresco controller, with no type
        // checks.
        if (answer.hasGifMedia()) {
            answer.setMediaUri(true, data);
            videoPreview.setVisibility(View.GONE);

            photoPreview.setVisibility(View.VISIBLE);
            mediaPreviewContainer.setVisibility(View.VISIBLE);

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(data)
                    .setAutoPlayAnimations(true)
                    .build();

            photoPreview.setController(controller);

        } else if (data != null) {
            photoPreview.setVisibility(View.GONE);
            videoPreview.setVisibility(View.GONE);

            // Other media is sorted into the same categories the picker result uses: animated GIF,
            // still image with orientation correction, or video.
            if (Utilities.isGif(this, data)) {
                photoPreview.setVisibility(View.VISIBLE);
                mediaPreviewContainer.setVisibility(View.VISIBLE);

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(data)
                        .setAutoPlayAnimations(true)
                        .build();

                photoPreview.setController(controller);
            } else if (Utilities.isImageOrGif(this, data)) {
                try {
                    Utilities.setImageWithCorrectOrientation(this, data, photoPreview);
                    photoPreview.setVisibility(View.VISIBLE);
                    mediaPreviewContainer.setVisibility(View.VISIBLE);
                } catch (NullPathException e) {
                    Timber.e(e);
                }
            } else if (Utilities.isVideo(this, data)) {
                videoPreview.setVideoURL(data.toString(), data.toString(), false, null);
                videoPreview.setVisibility(View.VISIBLE);
                mediaPreviewContainer.setVisibility(View.VISIBLE);
            } else {
                // An unsupported type is removed from the draft, so it cannot be posted.
                answer.setMediaUri(false, null);
                hideMedia();

                Utilities.showErrorSnackbar(this, coordinatorLayout,
                        getString(R.string.your_file_type_is_not_supported_please_try_again));

                Timber.e(new IOException("Unsupported media attachment: " + data.toString()));
            }
        }

        // Input setup, the Twitter toggle and the post button state are re-applied on every
        // resume.
        questionUpdated();
        setupTwitterBtn();
        refreshAnswerButton();

        setActionBarTitle();
    }

    private void setActionBarTitle() {
        // Sets the title, and for status and comment also the hint. Answers keep the hint from the
        // layout.
        if (type == TYPE_ANSWER) {
            setupActionBar(getString(R.string.answer_verb));
        } else if (type == TYPE_STATUS) {
            setupActionBar(getString(R.string.share_an_update));
            answerText.setHint(R.string.whats_on_your_mind);
        } else if (type == TYPE_COMMENT) {
            setupActionBar(getString(R.string.comment_verb));
            answerText.setHint(R.string.comment_verb);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TwitterManager.getInstance().remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;

        // Delivers a server post that arrived while the screen was stopped, returning it as the
        // result.
        if (pendingPost != null) {
            hideDialog();
            setResultOkAndFinish(pendingPost);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        // Matches the subscription made in populateAnswerModel.
        KiwiAPIManager.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void update(UpdateEvent e, Object data) {
        // Both Twitter outcomes clear the flag before retrying, so each accepted prompt leads to
        // one retry of performAnswer.
        switch (e) {
            case TWITTER_LOGGED_IN:
                if (answerAfterTwitterLogin) {
                    answerAfterTwitterLogin = false;
                    performAnswer();
                }
                break;
            // A cancelled login unchecks the toggle, and its listener stores POST_TO_TWITTER as
            // false. The retry then posts without Twitter because TWITTER_PROMPT_SHOWN is already
            // set.
            case TWITTER_LOGGIN_CANCEL:
                ((ToggleButton) findViewById(R.id.twitter_toggle)).setChecked(false);
                if (answerAfterTwitterLogin) {
                    answerAfterTwitterLogin = false;
                    performAnswer();
                }
                break;
        }
    }

    private void hideMedia() {
        mediaPreviewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked Uri is tried in this order: animated GIF when the experiment allows it, still
        // image with orientation correction (GIFs land here when the experiment is off), video,
        // otherwise rejected. If orientation correction fails, the attachment is removed from the
        // draft.
        switch (requestCode) {
            case REQUEST_MEDIA:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    photoPreview.setVisibility(View.GONE);
                    videoPreview.setVisibility(View.GONE);

                    if (ExperimentManager.getInstance().isGifPostEnabled() && Utilities.isGif(this, uri)) {
                        answer.setMediaUri(false, uri);
                        photoPreview.setVisibility(View.VISIBLE);
                        mediaPreviewContainer.setVisibility(View.VISIBLE);

                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();

                        photoPreview.setController(controller);
                    } else if (Utilities.isImageOrGif(this, uri)) {
                        answer.setMediaUri(false, uri);
                        try {
                            Utilities.setImageWithCorrectOrientation(this, uri, photoPreview);
                            photoPreview.setVisibility(View.VISIBLE);
                            mediaPreviewContainer.setVisibility(View.VISIBLE);
                        } catch (NullPathException e) {
                            answer.setMediaUri(false, null);
                            Timber.e(e);
                        }
                    } else if (Utilities.isVideo(this, uri)) {
                        answer.setMediaUri(false, uri);
                        videoPreview.setVideoURL(uri.toString(), uri.toString(), false, null);
                        videoPreview.setVisibility(View.VISIBLE);
                        mediaPreviewContainer.setVisibility(View.VISIBLE);
                    } else {
                        answer.setMediaUri(false, null);
                        hideMedia();

                        Utilities.showErrorSnackbar(this, coordinatorLayout,
                                getString(R.string.your_file_type_is_not_supported_please_try_again));

                        Timber.e(new IOException("Unsupported media attachment: " + uri.toString()));
                    }
                }

                // see if we can enable the answer button
                refreshAnswerButton();
                // The post button is re-checked even when the pick was cancelled.
                break;
            case REQUEST_RIFFSY:
                // GIF search results are stored with the first argument true, unlike picker
                // results, which pass false. onResume runs after this, rebuilds the animated
                // preview and refreshes the post button.
                if (resultCode == RESULT_OK) {
                    answer.setMediaUri(true, data.getData());
                    videoPreview.setVisibility(View.GONE);

                    photoPreview.setVisibility(View.VISIBLE);
                    mediaPreviewContainer.setVisibility(View.VISIBLE);

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(data.getData())
                            .setAutoPlayAnimations(true)
                            .build();

                    photoPreview.setController(controller);
                }
                break;
            default:
                break;
        }
    }

    @Override
    void displayErrorSnackBar(@NonNull String errorMessage) {
        // Shows the message as an error snackbar in this screen's coordinator layout.
        Utilities.showErrorSnackbar(this, coordinatorLayout, errorMessage);
    }


    /**
     * Returns the post, the client post id (-1 for answers) and the post's question id, then
     * closes the screen.
     */
    private void setResultOkAndFinish(IPost post) {
        Intent statusUpdate = new Intent();
        statusUpdate.putExtra(EXTRA_POST, post);
        statusUpdate.putExtra(EXTRA_CLIENT_POST_ID, clientPostId);
        statusUpdate.putExtra(EXTRA_QUESTION_ID, post.getQuestionID());
        setResult(RESULT_OK, statusUpdate);
        finish();
    }
}
