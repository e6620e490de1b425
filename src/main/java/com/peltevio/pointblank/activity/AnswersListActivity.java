/*
 * Shows either the answers to a question or the comments under a post, with a composer at the
 * bottom for a new answer or comment holding text plus an optional photo, video or GIF.
 * handleExtras turns the launch intent into question or post identity and a draft
 * AnswerParcelableModel; refreshData then picks one API call from that identity and the chosen
 * Sort and feeds the result into the AnswersAdapter. Edits, attachments, the loaded profile and
 * load completion all change the draft or loading state, and refreshAnswerButton recomputes
 * whether Send is enabled after each. Sending registers the draft with PostManager, may insert a
 * pending row, starts the upload and replaces the draft; the upload's outcome goes out on the
 * EventBus.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.AnswersAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.dagger.DaggerSceneComponent;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.enums.ReportReason;
import com.peltevio.pointblank.event.PostUpdatedEvent;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.event.action.ActionQuestionDeleted;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedEltComp;
import com.peltevio.pointblank.model.feed.QuestionSearchWrapper;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Parent;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostFeedEltWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.EditableMediaPickerActivity;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;
import com.peltevio.pointblank.v2.model.AnswerParcelableModel;
import com.peltevio.pointblank.v2.view.viewholder.VHCommentListHeader;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.decoration.BottomSpaceSkipFirstDec;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AnswersListActivity extends AbstractEmojiActivity {
    public static final int REQUEST_VIDEO = 7163;
    public static final String SCENE_NAME = "QUESTION_VIEW";
    public static final String EXTRA_QUESTION_TEXT = "EXTRA_QUESTION_TEXT";
    public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    public static final String EXTRA_PUBLIC_QUESTION = "EXTRA_PUBLIC_QUESTION";
    public static final String EXTRA_QUESTION_INTERFACE = "EXTRA_QUESTION_INTERFACE";
    public static final String EXTRA_REFERRER_STRING = "EXTRA_REFERRER_STRING";
    public static final String EXTRA_SPECIFIC_QUESTION = "EXTRA_SPECIFIC_QUESTION";
    public static final String EXTRA_FEED_TYPE = "EXTRA_FEED_TYPE";
    public static final String EXTRA_POST = "EXTRA_POST";
    public static final String EXTRA_PREV_POST_ID = "EXTRA_PREV_POST_ID";
    public static final String EXTRA_PARENT = "EXTRA_PARENT";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_KEYBOARD_UP = "EXTRA_KEYBOARD_UP";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_MEDIA = 1;
    private static final int REQUEST_RIFFSY = 2;
    @Bind(R.id.mainCoordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeLayout;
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

    /**
     * Null until onCreateOptionsMenu runs; updateMenu does nothing while it is null.
     */
    private Menu optionsMenu;
    /**
     * Sort choices in display order; a popup item's id is its index in this list.
     */
    private List<Sort> sortOptions;

    private boolean mPublicQuestion;
    private boolean mSpecificQuestion;
    private String mQuestionText;

    private String mQuestionID;
    private IQuestion.Type mQuestionType;
    private IQuestion mIQuestion;

    private String mFeedType;
    private IPost post;
    private String postID;
    private String prevPostID;
    private String userID;
    private String referrer;
    private String name;
    /**
     * True only when a full post object arrived in EXTRA_POST; opening by post ids leaves it
     * false.
     */
    private boolean isCommentView;
    private boolean allFollowers;
    /**
     * Set at the start of refreshData and cleared when that load completes or fails; Send stays
     * disabled while it is true.
     */
    private boolean isLoading;
    private AnswersAdapter adapter;
    /**
     * Keyed by Sort.getValue(); a non-forced refresh with the same sort replays the cached stream
     * instead of calling the API again.
     */
    private HashMap<String, Observable<PgList<AbsFeedElt>>> dataMap;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The draft being composed; replaced after every send and on state restore.
     */
    private AnswerParcelableModel answer;
    private Sort sort;
    /**
     * Token renewed by every refreshData; a result tagged with an older token is dropped.
     */
    double mCurrentKey;
    @Inject
    PostManager postManager;
    @Inject
    ReactiveAPIService reactiveAPIService;


    /**
     * Opens the screen with the keyboard down.
     */
    public static void launchActivity(final Activity context, IQuestion question, boolean specificQuestion) {
        context.startActivity(getLaunchIntent(context, question, specificQuestion, false));
    }

    /**
     * Opens on a question known only by id; the header waits for the search result, and
     * handleExtras derives the question type from publicQuestion.
     */
    public static Intent getLaunchIntent(Context context,
                                         String questionID,
                                         boolean specificQuestion,
                                         boolean publicQuestion) {
        Intent it = new Intent(context, AnswersListActivity.class);
        it.putExtra(EXTRA_QUESTION_ID, questionID);
        it.putExtra(EXTRA_SPECIFIC_QUESTION, specificQuestion);
        it.putExtra(EXTRA_PUBLIC_QUESTION, publicQuestion);
        return it;
    }

    /**
     * The public flag comes from the question's own type; the question travels as a serializable
     * extra so handleExtras can take its text, id and type from it.
     */
    public static Intent getLaunchIntent(Context context,
                                         IQuestion question,
                                         boolean specificQuestion,
                                         boolean showKeyBoard) {
        Intent it = new Intent(context, AnswersListActivity.class);
        it.putExtra(EXTRA_SPECIFIC_QUESTION, specificQuestion);
        boolean publicQuestion = IQuestion.Type.PUBLIC.equals(question.getQuestionType());
        it.putExtra(EXTRA_PUBLIC_QUESTION, publicQuestion);
        it.putExtra(EXTRA_QUESTION_ID, question.getQuestionID());
        it.putExtra(EXTRA_QUESTION_INTERFACE, question);
        it.putExtra(EXTRA_KEYBOARD_UP, showKeyBoard);
        return it;
    }

    /**
     * Opens on a post known only by ids. EXTRA_POST is absent, so isCommentView stays false and
     * the title says answers, but with no question id refreshData falls through to fetchPost.
     */
    public static Intent getLaunchIntent(Context context, String name, String userId, String postId, boolean keyBoardUp) {
        Intent intent = new Intent(context, AnswersListActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_KEYBOARD_UP, keyBoardUp);
        return intent;
    }

    /**
     * A full post object makes the screen a comment view of that post.
     */
    public static Intent getLaunchIntent(Context context, IPost post, boolean keyboardUp) {
        Intent intent = new Intent(context, AnswersListActivity.class);
        intent.putExtra(EXTRA_POST, post);
        intent.putExtra(EXTRA_KEYBOARD_UP, keyboardUp);
        return intent;
    }

    /**
     * Decides from the intent instead of the isCommentView field, so the title does not depend on
     * whether handleExtras has already run.
     */
    @Override
    protected String getActionBarTitle() {
        boolean isCommentView = (getIntent().getSerializableExtra(EXTRA_POST) != null);
        return getString(isCommentView ? R.string.comments : R.string.answers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before refreshData, which stores streams in it.
        dataMap = new HashMap<String, Observable<PgList<AbsFeedElt>>>();
        // Runs before anything reads the question fields or the draft.
        handleExtras();

        setContentView(R.layout.activity_answer_list);

        // Views are bound first so setup code can use them; injection must come before refreshData
        // and setUpAnswerer, which call reactiveAPIService.
        ButterKnife.bind(this);
        DaggerSceneComponent.builder()
                .appComponent(PointBlankApplication.getInstance().getAppComponent())
                .build()
                .inject(this);
        // Creates the adapter and picks the initial sort, both of which refreshData reads.
        setUpRecyclerView();
        refreshData(true);
        setGifVisibility();
        setupEmoji(postEditText, emojiToggle, null);
        // The attachment row is shown only while the soft keyboard is visible.
        setKeyboardVisibilityListener(coordinatorLayout, new KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
                postAttachmentContainer.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
            }
        });
        // Runs after refreshData has set isLoading, so the first check of the Send button already
        // sees the load in progress.
        setUpAnswerer();

        if (getIntent().getBooleanExtra(EXTRA_KEYBOARD_UP, false)) {
            postEditText.requestFocus();
            Utilities.showKeyboard(this, postEditText);
        }
    }

    /**
     * Every value comes from the intent, so the result is the same each time onCreate runs for it.
     */
    private void handleExtras() {
        mQuestionText = getIntent().getStringExtra(EXTRA_QUESTION_TEXT);
        mQuestionID = getIntent().getStringExtra(EXTRA_QUESTION_ID);
        mSpecificQuestion = getIntent().getBooleanExtra(EXTRA_SPECIFIC_QUESTION, false);
        mPublicQuestion = getIntent().getBooleanExtra(EXTRA_PUBLIC_QUESTION, false);
        mIQuestion = (IQuestion) getIntent().getSerializableExtra(EXTRA_QUESTION_INTERFACE);
        mFeedType = getIntent().getStringExtra(EXTRA_FEED_TYPE);

        // The post extra is cast to Post, so whatever is stored under EXTRA_POST must be of that
        // class.
        post = (Post) getIntent().getSerializableExtra(EXTRA_POST);
        if (post != null) {
            userID = post.getAnswerer().getUserID();
            postID = post.getPostID();
            name = post.getAnswerer().getFullnameWithoutEmoji();
            allFollowers = post.toAllFollowers();
            // Reports a post view on every open that carries a post object.
            AnalyticsMap.sendPostSeen(post, null, null);
        } else {
            userID = getIntent().getStringExtra(EXTRA_USER_ID);
            postID = getIntent().getStringExtra(EXTRA_POST_ID);
            name = getIntent().getStringExtra(EXTRA_NAME);
        }
        prevPostID = getIntent().getStringExtra(EXTRA_PREV_POST_ID);
        isCommentView = post != null;

        referrer = getIntent().getStringExtra(EXTRA_REFERRER_STRING);
        // The draft's reply target is postID and userID, both null when answering a question
        // opened without a post.
        answer = new AnswerParcelableModel((Parent) getIntent().getSerializableExtra(EXTRA_PARENT), referrer);
        answer.setReplyTo(postID);
        answer.setReplyToUserId(userID);
        answer.setQuestion(mQuestionText);

        // A question object overrides the text and id read from the intent.
        if (mIQuestion != null) {
            mQuestionText = mIQuestion.getQuestion();
            mQuestionID = mIQuestion.getQuestionID();
        }

        answer.setQuestion(mQuestionText);
        answer.setQuestionId(mQuestionID);
        // A draft counts as a status post when it is a comment or has no question id;
        // refreshAnswerButton then does not ask for a question id. Example: opened by post ids,
        // mQuestionID is null, so this is true.
        answer.setStatusQuestion(isCommentView || (mQuestionID == null));

        // Without a question object the type is PUBLIC or USER from the public flag alone, so
        // NEARBY is reachable only through a question object.
        if (mIQuestion != null) {
            mQuestionType = mIQuestion.getQuestionType();
        } else {
            mQuestionType = mPublicQuestion ? IQuestion.Type.PUBLIC : IQuestion.Type.USER;
        }

        answer.setQuestionType(mQuestionType);
    }

    /**
     * Evaluates the Send button at once, where it is disabled because no answerer is set, then
     * again once the cached profile arrives. If the profile call fails the answerer stays null and
     * Send stays disabled.
     */
    private void setUpAnswerer() {
        refreshAnswerButton();

        reactiveAPIService.getCachedMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IProfile>() {
                    @Override
                    public void call(IProfile iProfile) {
                        answer.setAnswerer(iProfile);
                        profilePhotoView.setProfile(iProfile);
                        refreshAnswerButton();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                    }
                });

        postEditText.setHint(R.string.answer_away);
    }

    private void setUpRecyclerView() {

        // Looks up the same view ButterKnife already bound under this id.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeLayout.setColorSchemeResources(Utilities.loadingColors);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list first, then forces a reload with the current
                // sort.
                adapter.emptyDataOnRefresh();
                refreshData(true);
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.one_dp);
        mRecyclerView.addItemDecoration(new BottomSpaceSkipFirstDec(defaultSpacing));
        // Any change of scroll state hides the keyboard.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            }
        });

        adapter = new AnswersAdapter(this, FeedType.MORE_ANSWERS);
        // The adapter shows its loading state until refreshFinished clears it.
        adapter.setLoading(true);
        adapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                swipeLayout.setRefreshing(false);
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void empty() {
            }

            @Override
            public void notEmpty() {
            }
        });
        adapter.setShowingAnswer(!isCommentView);
        // askedByMe needs a non-public, non-specific question whose type is not NEARBY, or that
        // has no id. Example: USER type with an id gives true, so the header is set here from the
        // intent's question; NEARBY with an id gives false.
        boolean askedByMe = !mPublicQuestion && !mSpecificQuestion &&
                (!IQuestion.Type.NEARBY.equals(mQuestionType) || (mQuestionID == null));
        if (mIQuestion != null && askedByMe) {
            adapter.setQuestion(mIQuestion, true);
        }
        mRecyclerView.setAdapter(adapter);
        adapter.setAnswersHeaderPresenter(new AnswersAdapter.AnswersHeaderPresenter() {
            @Override
            public void onSortClick(View view) {
                PopupMenu popup = new PopupMenu(AnswersListActivity.this, view, Gravity.END);
                Menu menu = popup.getMenu();
                // Each item's id is its index, which onMenuItemClick uses to read the Sort back.
                for (int i = 0; i < sortOptions.size(); i++) {
                    Sort option = sortOptions.get(i);
                    menu.add(0, i, 0, getTextForSort(option));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Picking an option always forces a fresh load, even when it is the sort
                        // already shown.
                        sort = sortOptions.get(id);
                        adapter.setSortString(getString(getTextForSort(sort)));
                        swipeLayout.setRefreshing(true);
                        adapter.emptyDataOnRefresh();
                        refreshData(true);
                        return true;
                    }
                });
                popup.show();
            }

            @Override
            public void onAnswerClick() {
                postEditText.requestFocus();
                Utilities.showKeyboard(AnswersListActivity.this, postEditText);
            }
        });

        // sortOptions must hold at least one element, since the first is the initial sort.
        sortOptions = ExperimentManager.getInstance().getAnswersSortOrder();
        sort = sortOptions.get(0);
        adapter.setSortString(getString(getTextForSort(sort)));


        adapter.setCommentHeaderPresenter(new VHCommentListHeader.CommentHeaderPresenter() {

            @Override
            public void onPostDeleted(IPost post) {
            }

            @Override
            public void onCommentClick() {
                postEditText.requestFocus();
                Utilities.showKeyboard(AnswersListActivity.this, postEditText);
            }
        });
    }

    /**
     * Keeps the menu so updateMenu can rebuild it when the question changes later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        updateMenu(mIQuestion);
        return true;
    }

    private void setGifVisibility() {
        if (ExperimentManager.getInstance().isGifPostEnabled()) {
            gifButton.setVisibility(View.VISIBLE);
        } else {
            gifButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the owner's menu when the question's default asker is the current user and the
     * general one otherwise; a null question gets the general one. Calls made before the menu
     * exists do nothing, and onCreateOptionsMenu rebuilds it from mIQuestion.
     */
    private void updateMenu(IQuestion question) {
        MenuInflater inflater = getMenuInflater();
        if (optionsMenu != null) {
            optionsMenu.clear();
            if ((question != null) && Utilities.isMe(question.getDefaultAsker())) {
                inflater.inflate(R.menu.overflow_my_question, optionsMenu);
            } else {
                inflater.inflate(R.menu.overflow_question, optionsMenu);
            }
        }
    }

    /**
     * RECENT and any value without its own case show the recent label.
     */
    private int getTextForSort(Sort sort) {
        int textRes;
        switch (sort) {
            case LIKES:
                textRes = R.string.top;
                break;
            case BEST:
                textRes = R.string.best;
                break;
            case RECENT:
            default:
                textRes = R.string.recent;
        }
        return textRes;
    }

    @Override
    void displayErrorSnackBar(@NonNull String errorMessage) {
        Utilities.showErrorSnackbar(this, coordinatorLayout, errorMessage);
    }

    /**
     * Keeps the draft and menu in step with the question a load returns; a null question leaves
     * everything unchanged.
     */
    private void questionUpdated(IQuestion question) {
        if (question != null) {
            mIQuestion = question;
            mQuestionType = question.getQuestionType();
            answer.setQuestion(question.getQuestion());
            answer.setQuestionId(question.getQuestionID());
            answer.setQuestionType(question.getQuestionType());
            answer.setStatusQuestion(isCommentView || (question.getQuestionID() == null));
            updateMenu(mIQuestion);
        }
    }

    /**
     * Tries the sources in order: cached stream, public search, the question object from the
     * intent, specific search, exact-text search, and finally loading the post itself. Whichever
     * stream is chosen feeds the adapter's subscriber on the main thread.
     */
    private void refreshData(boolean force) {
        isLoading = true;
        // Example: the first load takes key 0.41; a pull-to-refresh before it answers sets 0.87,
        // so the first result no longer matches and is dropped.
        mCurrentKey = Math.random();
        Observable<PgList<AbsFeedElt>> obs;
        final String sortString = sort.getValue();
        final double key = mCurrentKey;
        // Reused only on a non-forced call with a stream already stored for this sort.
        if (dataMap.containsKey(sortString) && !force) {
            obs = dataMap.get(sortString);
        } else if (mPublicQuestion) {
            obs = reactiveAPIService.searchPublicQuestion(mQuestionID, sortString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(getWrapperToFeedListFunc())
                    .flatMap(getCurrentKeyHandlerFunc(key))
                    .cache();
            dataMap.put(sortString, obs);
        } else if (mIQuestion != null && (mIQuestion.getQuestionType() == IQuestion.Type.USER || mIQuestion.getQuestionType() == IQuestion.Type.REGULAR)) {
            answer.setQuestionId(mIQuestion.getQuestionID());
            answer.setStatusQuestion(isCommentView || (mIQuestion.getQuestionID() == null));
            adapter.setQuestion(mIQuestion);
            questionUpdated(mIQuestion);
            obs = Observable.empty();
        } else if (mSpecificQuestion || IQuestion.Type.NEARBY.equals(mQuestionType) && (mQuestionID != null)) {
            obs = reactiveAPIService.searchSpecificQuestion(mQuestionID, sortString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(getWrapperToFeedListFunc())
                    .flatMap(getCurrentKeyHandlerFunc(key))
                    .cache();
            dataMap.put(sortString, obs);
        } else if (!isCommentView && (mQuestionID != null)) {
            obs = reactiveAPIService.searchQuestionExact(mQuestionText, sortString)
                    .flatMap(getCurrentKeyHandlerFunc(key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .cache();
            dataMap.put(sortString, obs);
        } else { // use post load API
            // The fetched post's stream is neither stored in dataMap nor filtered by key.
            adapter.setShowingAnswer(false);
            obs = reactiveAPIService.fetchPost(userID, postID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(getPostWrapperFunc())
                    .cache();
        }

        // Completion or an error clears isLoading and re-runs refreshAnswerButton. Until then the
        // send button stays disabled.
        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                        isLoading = false;
                        refreshAnswerButton();
                        // Errors also produce a short toast, in addition to the log entry.
                        Toast.makeText(AnswersListActivity.this,
                                R.string.an_internal_server_error_occurred,
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        isLoading = false;
                        refreshAnswerButton();
                    }
                })
                .subscribe(adapter.getSubscriber());
    }

    @NonNull
    private Func1<PostFeedEltWrapper, Observable<PgList<AbsFeedElt>>> getPostWrapperFunc() {
        return new Func1<PostFeedEltWrapper, Observable<PgList<AbsFeedElt>>>() {
            @Override
            public Observable<PgList<AbsFeedElt>> call(PostFeedEltWrapper postFeedEltWrapper) {
                PgList<AbsFeedElt> pgList = postFeedEltWrapper.getPost().getChildren();
                post =  postFeedEltWrapper.getPost().getPost();
                Observable<PgList<AbsFeedElt>> feedObservable;
                if (pgList == null) {
                    PgList<AbsFeedElt> containerList = new PgList<AbsFeedElt>();
                    List<AbsFeedElt> rawList = new ArrayList<AbsFeedElt>();
                    rawList.add(postFeedEltWrapper.getPost());
                    containerList.setData(rawList);
                    feedObservable = Observable.just(containerList);
                } else {
                    List<AbsFeedElt> rawList = pgList.getData();
                    rawList.add(0, postFeedEltWrapper.getPost());
                    pgList.setData(rawList);
                    feedObservable = Observable.just(pgList);
                }
                return feedObservable;
            }
        };
    }

    // Drops results of requests that were superseded by a newer refresh.
    @NonNull
    private Func1<PgList<AbsFeedElt>, Observable<PgList<AbsFeedElt>>> getCurrentKeyHandlerFunc(final double key) {
        // Observable.never neither emits nor completes, so a stale load's doOnCompleted never runs
        // and clearing isLoading is left to the newer load.
        return new Func1<PgList<AbsFeedElt>, Observable<PgList<AbsFeedElt>>>() {
            @Override
            public Observable<PgList<AbsFeedElt>> call(PgList<AbsFeedElt> absFeedEltPgList) {
                return (mCurrentKey != key) ? Observable.never() : Observable.just(absFeedEltPgList);
            }
        };
    }

    @NonNull
    private Func1<QuestionSearchWrapper, PgList<AbsFeedElt>> getWrapperToFeedListFunc() {
        return new Func1<QuestionSearchWrapper, PgList<AbsFeedElt>>() {
            @Override
            public PgList<AbsFeedElt> call(QuestionSearchWrapper wrapper) {
                if (wrapper.getQuestionElement() != null) {
                    adapter.setQuestion(wrapper.getQuestionElement());
                    questionUpdated(wrapper.getQuestionElement().getQuestion());
                } else {
                    adapter.setQuestion(wrapper.getQuestion());
                    questionUpdated(wrapper.getQuestion());
                }
                return wrapper.getData();
            }
        };
    }

    /**
     * Starts the ask-again screen with the current question text, leaving this screen open.
     */
    public void askAgain(MenuItem item) {
        AskQuestionParcelableModel question = new AskQuestionParcelableModel();
        question.setQuestion(mQuestionText);

        startActivity(AskPublicQuestionActivity.getLaunchIntent(this, question, AskPublicQuestionActivity.Screen.ASK_AGAIN));
    }

    /**
     * onResume runs repeatedly, so registration is guarded to happen once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The sticky deletion event is removed as soon as it is read, so a deleted post is removed
        // from the list only once.
        ActionPostDeleted event = EventBus.getDefault().getStickyEvent(ActionPostDeleted.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            adapter.removeItem(new PostFeedEltComp(event.getPost()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_ask_again:
                // The question type is sent when known, and null otherwise.
                AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT,
                        "ASK_AGAIN_CLICKED",
                        mQuestionType != null ? mQuestionType.toString() : null, null, null);
                AskQuestionParcelableModel question = new AskQuestionParcelableModel();
                question.setQuestion(mQuestionText);
                startActivity(AskPublicQuestionActivity.getLaunchIntent(this, question, AskPublicQuestionActivity.Screen.ASK_AGAIN));
                finish();

                return true;

            case R.id.menu_report_question:
                if (mPublicQuestion) {

                    new AlertDialog.Builder(this).setTitle(R.string.report_this_question)
                            .setView(getLayoutInflater().inflate(R.layout.dialog_report_question, null))
                            .setMessage(getString(R.string.help_us_understand_the_problem_what_is_wrong_with_this_question))
                            .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    RadioGroup group = (RadioGroup) ((AlertDialog) dialog).findViewById(R.id.reason_rg);
                                    ReportReason reason;
                                    // getCheckedRadioButtonId returns -1 when nothing is chosen,
                                    // which falls to NO_INTEREST.
                                    switch (group.getCheckedRadioButtonId()) {
                                        case R.id.language:
                                            reason = ReportReason.LANGUAGE;
                                            break;
                                        case R.id.spam:
                                            reason = ReportReason.SPAM;
                                            break;
                                        case R.id.abusive:
                                            reason = ReportReason.ABUSE;
                                            break;
                                        default:
                                            reason = ReportReason.NO_INTEREST;
                                    }
                                    reactiveAPIService.reportPublicQuestion(mIQuestion, reason)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new DefaultSubscriber());

                                    // The confirmation toast appears right away and does not wait
                                    // for the report request.
                                    Utilities.showToastAtTop(AnswersListActivity.this, getString(R.string.question_successfully_reported), Toast.LENGTH_SHORT);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {

                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.are_you_sure_you_want_to_report_this_question))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Non-public questions are blocked instead of reported, and
                                    // the screen then closes.
                                    KiwiAPIManager.getInstance().block(mIQuestion);
                                    Utilities.showToastAtTop(getBaseContext(), getString(R.string.question_has_been_reported), Toast.LENGTH_SHORT);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.no, null).show();
                }
                break;

            case R.id.menu_delete:
                deleteQuestion();
                break;
        }

        // Report and delete also reach the superclass after their break; ask again returns before
        // it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms first. With no question object it shows an error and stays open; otherwise it
     * starts the delete, posts a sticky event that screens registering later still receive, and
     * closes without waiting for the request.
     */
    private void deleteQuestion() {

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_question))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mIQuestion == null) {
                            Utilities.showErrorSnackbar(AnswersListActivity.this, coordinatorLayout,
                                    getString(R.string.no_such_question_exists));
                            Timber.e(new NullPointerException());
                        } else {
                            reactiveAPIService.deleteQuestion(mIQuestion)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultSubscriber());
                            EventBus.getDefault().postSticky(new ActionQuestionDeleted(mIQuestion));

                            AnswersListActivity.this.finish();
                        }

                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Results other than RESULT_OK leave the draft and attachment unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            switch (requestCode) {
                case REQUEST_MEDIA:
                    onMediaResult(data);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case REQUEST_RIFFSY:
                    onRiffsyResult(data);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the draft so text and media in progress survive recreation.
        outState.putParcelable("ANSWER", answer);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, replacing the draft that handleExtras built with the saved one.
        answer = savedInstanceState.getParcelable("ANSWER");
    }

    @Override
    public String getCurrentScreen() {
        return SCENE_NAME;
    }

    private void onRiffsyResult(Intent data) {
        // Passes true as the first argument, whereas picker results pass false.
        answer.setMediaUri(true, data.getData());
        onPostMediaUpdated();
    }

    /**
     * Images, GIFs and videos are all attached the same way; an unsupported type clears any
     * existing attachment and shows an error.
     */
    private void onMediaResult(Intent data) {
        Uri uri = data.getData();

        if (ExperimentManager.getInstance().isGifPostEnabled() && Utilities.isGif(this, uri)) {
            answer.setMediaUri(false, uri);
        } else if (Utilities.isImageOrGif(this, uri)) {
            answer.setMediaUri(false, uri);
        } else if (Utilities.isVideo(this, uri)) {
            answer.setMediaUri(false, uri);
        } else {
            answer.setMediaUri(false, null);
            Utilities.showErrorSnackbar(this, coordinatorLayout,
                    getString(R.string.your_file_type_is_not_supported_please_try_again));
            Timber.e(new IOException("Unsupported media attachment: " + uri.toString()));
        }
        onPostMediaUpdated();
    }

    /**
     * Send is enabled only when the draft has non-blank text or media, an answerer, and a question
     * id unless it is a status post, and nothing is loading. In a comment view it also waits until
     * the adapter holds data. Example: text "  " with no media counts as empty, so Send stays
     * disabled.
     */
    private void refreshAnswerButton() {
        boolean isAnswerEmpty = (answer.getAnswer() == null || answer.getAnswer().trim().isEmpty())
                && answer.getMediaUri() == null;
        boolean hasAnswerer = (answer.getAnswerer() != null);
        boolean hasQuestionId = (answer.isStatus() || (answer.getQuestionID() != null));
        boolean isAnswersLoading = isCommentView && (adapter.getData() == null || adapter.getData().isEmpty());
        postBtn.setEnabled(!isAnswerEmpty && hasAnswerer && hasQuestionId && !isAnswersLoading && !isLoading);
    }

    private void showThumbnail() {
        thumbnailContainer.setVisibility(View.VISIBLE);
        mediaBtn.setVisibility(View.GONE);
        gifButton.setVisibility(View.GONE);
    }

    private void hideThumbnail() {
        thumbnailContainer.setVisibility(View.GONE);
        mediaBtn.setVisibility(View.VISIBLE);
        // Restores the GIF button only if the experiment enables it.
        setGifVisibility();
    }

    /**
     * Users who enabled Twitter posting or have seen the prompt post at once. Otherwise the flag
     * is saved before the dialog appears, so the prompt is shown once even if dismissed; only its
     * two buttons lead to post().
     */
    private void answerQuestion() {
        if (PrefManager.getInstance().getPrefBoolean("POST_TO_TWITTER", false) ||
                PrefManager.getInstance().getPrefBoolean("TWITTER_PROMPT_SHOWN", false)) {
            post();
            return;
        }

        AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Shown");

        PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.want_more_followers_share_your_answer_on_twitter))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Click", "Yes?", 1l);
                        TwitterManager.getInstance().login(AnswersListActivity.this, new TwitterManager.Callback() {
                            @Override
                            public void onLogin() {
                                // setChecked fires onTwitterToggled, which sets the preference and
                                // the draft's Twitter flag, so post() sends with sharing on.
                                twitterToggle.setChecked(true);
                                post();
                            }

                            @Override
                            public void onLoginCancelled() {
                                // A cancelled or failed login unchecks the toggle and does not
                                // post.
                                twitterToggle.setChecked(false);
                            }

                            @Override
                            public void onLoginFailed() {
                                twitterToggle.setChecked(false);
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.sendGAEvent("Social", "Share To Twitter Dialog Click", "Yes?", 0l);
                        twitterToggle.setChecked(false);
                        post();
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Bumps the displayed count before adding the row: the post's reply count for comments and
     * status posts, otherwise the question's answered count.
     */
    private void addPendingPost(final int clientPostId) {
        if ((isCommentView) || mQuestionID == null) {
            post.setReplyCount(Utilities.getIncrementedDisplayString(post.getReplyCount()));
        } else {
            mIQuestion.setAnsweredCountString(Utilities.getIncrementedDisplayString(mIQuestion.getAnsweredCountString()));
        }

        // The same comment-or-no-question condition is passed to the adapter along with the
        // pending element built from the draft.
        adapter.addPendingPost(clientPostId,
                new PostFeedElt(answer),
                isCommentView || mQuestionID == null);
    }

    private void resetPostView() {
        // Clearing the text fires onPostTextChanged, which writes the empty text into the fresh
        // draft made just before.
        postEditText.setText(null);
        postAttachmentContainer.setVisibility(View.GONE);
        Utilities.hideKeyboard(this);
        onPostMediaUpdated();
    }

    private void resetAnswer() {
        // The answerer is carried over so Send need not wait for the profile again; every other
        // field returns to the values handleExtras set.
        IProfile answerer = answer.getAnswerer();
        answer = new AnswerParcelableModel((Parent) getIntent().getSerializableExtra(EXTRA_PARENT), referrer);
        answer.setAnswerer(answerer);
        answer.setQuestionType(mQuestionType);
        answer.setQuestionId(mQuestionID);
        answer.setQuestion(mQuestionText);
        answer.setReplyTo(postID);
        answer.setReplyToUserId(userID);
        answer.setStatusQuestion(isCommentView || (mQuestionID == null));
        onPostMediaUpdated();
    }

    private void post() {
        // Video posts get no pending row in the list; only the upload and its events track them.
        boolean hasVideo = Utilities.isVideo(PointBlankApplication.getInstance().getApplicationContext(), answer.getMediaUri());
        // The client post id ties the PostManager entry, the pending row and the later
        // PostUpdatedEvent together.
        final int clientPostId = postManager.addPost(answer);
        answer.setClientPostId(clientPostId);

        if (!hasVideo) {
            addPendingPost(clientPostId);
        }

        answer.post()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Post>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed upload is reported with a null post under the same client id.
                        postManager.updatePostByClientPostId(clientPostId, null);
                        EventBus.getDefault().post(new PostUpdatedEvent(clientPostId, null));
                    }

                    @Override
                    public void onNext(Post post) {
                        postManager.updatePostByClientPostId(clientPostId, post);
                        EventBus.getDefault().post(new PostUpdatedEvent(clientPostId, post));
                    }
                });

        // The upload keeps the draft it was started from, so the field can be replaced right away;
        // the reset must precede resetPostView.
        resetAnswer();
        resetPostView();
    }

    private void onPostMediaUpdated() {
        if (answer.getMediaUri() == null) {
            hideThumbnail();
        } else {
            // The thumbnail is decoded at the view's layout width and height, with rotation
            // correction and animated GIFs playing.
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(answer.getMediaUri())
                    .setAutoRotateEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions(new ResizeOptions(layoutParams.width, layoutParams.height));
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequestBuilder.build())
                    .setAutoPlayAnimations(true)
                    .build();

            thumbnailView.setController(controller);
            showThumbnail();
        }
        // Attachment changes can flip the empty-draft test, so the button is rechecked on both
        // paths.
        refreshAnswerButton();
    }

    @OnClick(R.id.gif_button)
    void gifButtonOnClick(View view) {
        AnalyticsMap.sendAddGifTapped();
        Intent intent = new Intent(this, RiffsySearchActivity.class);
        // The GIF search returns its choice to onRiffsyResult.
        startActivityForResult(intent, REQUEST_RIFFSY);
    }

    @OnClick(R.id.media_button)
    void onMediaButtonClick(View view) {
        // Closes the emoji panel before leaving for the picker.
        emojiToggle.setChecked(false);
        Intent mediaPicker = new Intent(this, EditableMediaPickerActivity.class);
        EnumSet<MediaPickerDialogActivity.MediaAction> mediaPickerActions = EnumSet.of(MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
                MediaPickerDialogActivity.MediaAction.CAMERA_VIDEO, MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO,
                MediaPickerDialogActivity.MediaAction.GALLERY_VIDEO);
        // Offers camera and gallery, each for photos and videos; the result returns to
        // onMediaResult.
        mediaPicker.putExtra("media_actions", mediaPickerActions);
        startActivityForResult(mediaPicker, REQUEST_MEDIA);
    }

    @OnCheckedChanged(R.id.twitter_toggle)
    void onTwitterToggled(CompoundButton button, boolean isChecked) {
        // Every change, from a tap or from code, updates the preference and the draft.
        PrefManager.getInstance().setPref("POST_TO_TWITTER", isChecked);
        answer.setPostToTwitter(isChecked);

        // isPressed separates a user tap from setChecked calls made in code, so the unchecking in
        // the callbacks below does not start another login.
        if (button.isPressed() && isChecked) {
            TwitterManager.getInstance().login(this, new TwitterManager.Callback() {
                @Override
                public void onLogin() {
                }

                @Override
                public void onLoginCancelled() {
                    twitterToggle.setChecked(false);
                }

                @Override
                public void onLoginFailed() {
                    twitterToggle.setChecked(false);
                }
            });
        }
    }

    @OnClick(R.id.emoji_container)
    void onEmojiClick(View view) {
        // Lets a tap anywhere on the container act as a tap on the toggle.
        emojiToggle.performClick();
    }

    @OnClick(R.id.send_button)
    void onPostClick() {
        // Comments post at once; answers pass through the Twitter prompt and are reported to
        // analytics.
        if (isCommentView) {
            post();
        } else {
            AnalyticsMap.sendAnswerQuestionTextboxTapped(mIQuestion);
            answerQuestion();
        }
    }

    @OnClick({R.id.media_thumbnail_dismiss, R.id.media_thumbnail})
    void clearMedia() {
        answer.setMediaUri(false, null);
        onPostMediaUpdated();
    }

    @OnTextChanged(R.id.post_edit_text)
    void onPostTextChanged(CharSequence text) {
        // Every keystroke copies the full text into the draft and rechecks Send.
        answer.setAnswer(text.toString());
        refreshAnswerButton();
    }

    /**
     * Each value is the sort string sent to the search API and used as the dataMap key.
     */
    public enum Sort {
        RECENT("recent"),
        LIKES("likes"),
        BEST("best");
        final String value;

        Sort(String sortValue) {
            this.value = sortValue;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches by that string; unknown or null input returns null. Example: "likes" gives
         * LIKES.
         */
        public static Sort enumOf(String value) {
            for (Sort sort : Sort.values()) {
                if (sort.value.equals(value)) {
                    return sort;
                }
            }
            return null;
        }
    }
}
