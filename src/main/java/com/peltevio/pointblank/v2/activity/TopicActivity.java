/*
 * Displays a topic page: a collapsing header with the topic's name, follower and question counts,
 * a follow toggle and an optional cover image, above a pull-to-refresh list of the topic's
 * questions. onCreate binds the views, draws the header if a Topic came in the intent, and starts
 * the first search. Each refresh, whether from a swipe or a new sort choice, cancels the running
 * search, empties the adapter, streams the new page into it and redraws the header from the same
 * response. Follow, like, share and delete change local models and views before their requests
 * finish. TopicQuestionAdapter gives one presenter to every row holder, and the holders route row
 * taps back to the adapter.
 */
package com.peltevio.pointblank.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractEmojiActivity;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.adapter.HideableEltAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.SortType;
import com.peltevio.pointblank.event.action.ActionQuestionDeleted;
import com.peltevio.pointblank.event.action.ActionQuestionReported;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.feed.TopicSearchWrapper;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.model.SearchQuestionWrapper;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity can start from a full Topic or from only its id. With only the id, the header stays
 * hidden behind the progress bar until the first search response brings the topic.
 */
public class TopicActivity extends AbstractEmojiActivity {

    /**
     * The screen name returned by getCurrentScreen.
     */
    public static final String TOPIC_VIEW = "TOPIC_VIEW";
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";
    /**
     * onCreate reads this extra back with getSerializableExtra, and finish writes it again to
     * return the topic.
     */
    public static final String EXTRA_TOPIC = "topic_extra";
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.appbar)
    AppBarLayout appBar;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.question_sort_spinner)
    AppCompatSpinner questionSortSpinner;
    @Bind(R.id.toolbar_content)
    LinearLayout toolbarContent;
    @Bind(R.id.toolbar_progress)
    ProgressBar toolbarProgress;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recycle_view)
    RecyclerView questionList;
    @Bind(R.id.topic_text)
    EmojiconTextView topicText;

    @Bind(R.id.followers_text)
    TextView followersText;
    @Bind(R.id.follow_button)
    ToggleButton followButton;
    @Bind(R.id.question_count_text)
    TextView questionCountText;
    @Bind(R.id.topic_cover_image)
    SimpleDraweeView coverImage;
    @Bind(R.id.topic_cover_overlay)
    View coverOverlayView;

    /**
     * Starts as the id extra and is overwritten by updateTopic whenever a topic arrives. Every
     * search uses it.
     */
    private String topicID;
    /**
     * Stays null until a topic arrives from the intent or a search. The follow handler does
     * nothing while it is null.
     */
    private Topic topic;
    private TopicQuestionAdapter questionAdapter;
    private List<SortType> sortOptions;
    /**
     * The search currently in flight, if any. Each refresh replaces it and onDestroy cancels it,
     * so at most one result stream feeds the adapter at a time.
     */
    private Subscription questionSearchSubscription;

    /**
     * Use this when the caller already has the topic: the header is drawn in onCreate without
     * waiting for the network.
     */
    public static Intent getLaunchIntent (final Context context, final Topic topic) {
        final Intent intent = new Intent (context, TopicActivity.class);
        intent.putExtra (EXTRA_TOPIC, topic);
        return intent;
    }

    /**
     * Use this when only the id is known: the header shows a progress bar until the first search
     * returns the topic.
     */
    public static Intent getLaunchIntent (final Context context, final String topicID) {
        final Intent intent = new Intent (context, TopicActivity.class);
        intent.putExtra (EXTRA_TOPIC_ID, topicID);
        return intent;
    }

    private AppBarLayout.OnOffsetChangedListener appBarOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged (AppBarLayout appBarLayout, int verticalOffset) {
            // An offset of 0 means the app bar is fully expanded. At any other offset, for example
            // -40 after a partial collapse, pull-to-refresh is off, so a downward drag expands the
            // bar instead of reloading.
            swipeRefreshLayout.setEnabled(verticalOffset == 0);
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // The order below matters. Views must be bound before updateTopic writes to them, and the
        // adapter and sortOptions must exist before the first onRefresh reads them.
        super.onCreate (savedInstanceState);
        setContentView(R.layout.activity_topic);
        ButterKnife.bind(this);

        // Tint that indeterminate
        toolbarProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        // Read first so an id-only launch still has an id to search with. If a Topic extra is
        // present, updateTopic replaces this with the topic's own id.
        topicID = getIntent().getStringExtra(EXTRA_TOPIC_ID);

        // The extra is null for an id-only launch, and updateTopic then leaves the header
        // untouched.
        updateTopic((Topic) getIntent().getSerializableExtra(EXTRA_TOPIC));

        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar return a bar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only enable pull to refresh when we are scrolled to the top
        appBar.addOnOffsetChangedListener(appBarOnOffsetChangedListener);

        swipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        swipeRefreshLayout.setOnRefreshListener(questionOnRefreshListener);

        // Rows are opened through questionOnItemClickedAdapter. The adapter itself starts empty
        // and is filled only by the subscriber that onRefresh attaches.
        questionAdapter = new TopicQuestionAdapter(this);
        questionAdapter.setOnItemClickedListener(questionOnItemClickedAdapter);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.addItemDecoration(new BottomSpaceDec(getResources().getDimensionPixelSize(R.dimen.spacing_normal)));
        questionList.setAdapter(questionAdapter);

        // Sort
        sortOptions = Arrays.asList(SortType.values());
        // The labels are built in the same order as sortOptions, so a spinner position maps
        // straight back to a sort type. For example, position 1 gives SortType.values()[1].
        ArrayList<String> sortStrings = new ArrayList<>();
        for (SortType type : sortOptions) {
            sortStrings.add(type.getDisplayString(this));
        }
        ArrayAdapter<String> sortSpinnerAdapter = new ArrayAdapter<> (this, R.layout.spinner_simple_item, sortStrings);
        questionSortSpinner.setAdapter(sortSpinnerAdapter);

        // Starts the first load directly, sorted by whatever the spinner has selected after its
        // adapter was set.
        questionOnRefreshListener.onRefresh();
    }

    /**
     * A null topic is ignored, so the header keeps what it showed before. Otherwise the topic and
     * its id are stored, the progress bar is swapped for the content, and every header field is
     * redrawn. It runs from onCreate and from each search response.
     */
    private void updateTopic (final Topic topic) {
        if (topic != null) {

            this.topic = topic;
            topicID = topic.getID();

            //UI stuff
            toolbarProgress.setVisibility(View.GONE);
            toolbarContent.setVisibility(View.VISIBLE);
            collapsingToolbar.setTitle(topic.getName());
            topicText.setText(topic.getName());
            followersText.setText(getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            // Setting the toggle in code fires followButtonOnCheckedChanged, but isPressed is
            // false then, so no follow request is sent.
            followButton.setChecked(topic.getIsFollowing());
            questionCountText.setText(getString(R.string.NUMBER_questions, topic.getQuestionsCount()));
            displayCoverImage(topic);
        }
    }

    /**
     * A missing cover only hides the dark overlay. A present cover is loaded through Fresco and
     * decoded at screen width by the cover height dimension, not at its full size.
     */
    private void displayCoverImage(final Topic topic) {

        if (topic.getCoverMedia() == null) {
            coverOverlayView.setVisibility(View.GONE);
        } else {
            coverOverlayView.setVisibility(View.VISIBLE);
            final MediaV2 media = topic.getCoverMedia();
            final int height = getResources().getDimensionPixelSize(R.dimen.topic_cover_image_height);
            // The cover is loaded from the media's default URL.
            final Uri uri = Uri.parse(media.getDefaultURL());
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(Utilities.getScreenWidth(), height))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(this.coverImage.getController())
                    .setImageRequest(imageRequest)
                    .build();

            coverImage.setController(draweeController);
        }
    }

    /**
     * Follow is applied optimistically. The local topic changes first, the follower text changes
     * only when the request completes, and a failure flips the toggle and the topic back.
     */
    @OnCheckedChanged (R.id.follow_button)
    void followButtonOnCheckedChanged (final CompoundButton buttonView, boolean isChecked) {
        // Do not do anything if we have not pressed the button, or it was just refreshed
        if (buttonView.isPressed() && topic != null) {
            // The local topic changes before the request is sent. The follower count waits for
            // success, and onError undoes the change.
            topic.setIsFollowing(isChecked);
            if (isChecked) {
                // The request runs on a new thread. observeOn switches the callbacks to the main
                // thread so they can touch views.
                ReactiveAPIService.getInstance().followTopic(topic).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted () {
                        // The count is kept as a display string, so the Utilities helper computes
                        // the incremented text.
                        topic.setFollowingCount(Utilities.getIncrementedDisplayString(topic.getFollowingCount()));
                        followersText.setText(getString(R.string.NUMBER_followers, topic.getFollowingCount()));
                    }

                    @Override
                    public void onError (Throwable e) {
                        // This setChecked fires the change listener again, but isPressed is false
                        // here, so no second request is sent.
                        followButton.setChecked(false);
                        topic.setIsFollowing(false);
                        // Errors other than APIException still revert the toggle, but no message
                        // is shown.
                        if (e instanceof APIException) {
                            APIException apiException = (APIException) e;
                            Utilities.showErrorSnackbar(TopicActivity.this, coordinatorLayout, apiException.getDisplayErrorMessage());
                        }
                    }

                    @Override
                    public void onNext (EmptyClass emptyClass) {
                        // Unused
                    }
                });
            } else {
                // The unfollow path mirrors the follow path above: decrement on success, switch
                // back on and restore the flag on error.
                ReactiveAPIService.getInstance().unfollowTopic(topic).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted () {
                        topic.setFollowingCount(Utilities.getDecrementedDisplayString(topic.getFollowingCount()));
                        followersText.setText(getString(R.string.NUMBER_followers, topic.getFollowingCount()));
                    }

                    @Override
                    public void onError (Throwable e) {
                        followButton.setChecked(true);
                        topic.setIsFollowing(true);
                        if (e instanceof APIException) {
                            APIException apiException = (APIException) e;
                            Utilities.showErrorSnackbar(TopicActivity.this, coordinatorLayout, apiException.getDisplayErrorMessage());
                        }
                    }

                    @Override
                    public void onNext (EmptyClass emptyClass) {
                        // Unused
                    }
                });
            }
        }
    }

    @OnItemSelected (R.id.question_sort_spinner)
    void questionSortOnItemSelected (AdapterView<?> parent, View view, int position, long id) {
        // Any new selection reloads the list from empty with the new sort order.
        questionOnRefreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener questionOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh () {
            // The refresh indicator is shown here as well, so it also appears when the reload
            // comes from the spinner or from onCreate rather than a swipe.
            swipeRefreshLayout.setRefreshing(true);

            // The previous search is cancelled before the adapter is emptied, so a late response
            // from the old sort order cannot land in the freshly emptied list.
            if (questionSearchSubscription != null) {
                questionSearchSubscription.unsubscribe();
                questionSearchSubscription = null;
            }
            questionAdapter.emptyDataOnRefresh();

            // The spinner position indexes sortOptions, which has the same order as the spinner's
            // labels.
            SortType sortType = sortOptions.get(questionSortSpinner.getSelectedItemPosition());
            questionSearchSubscription = ReactiveAPIService.getInstance().searchQuestionsByTopicId(topicID, sortType.getServerString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<TopicSearchWrapper>() {
                        @Override
                        public void call (TopicSearchWrapper topicSearchWrapper) {
                            // This runs after observeOn, so it is on the main thread and can
                            // update the header views. Each response refreshes the topic,
                            // including its counts and follow state.
                            updateTopic(topicSearchWrapper.getTopic());
                        }
                    })
                    .map(new Func1<TopicSearchWrapper, PgList<QuestionFeedElt>>() {
                        @Override
                        public PgList<QuestionFeedElt> call (TopicSearchWrapper searchQuestionWrapper) {
                            // Only the page of question items goes on to the adapter. The
                            // wrapper's topic has already been used above.
                            return searchQuestionWrapper.getData();
                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            // doOnTerminate runs on both completion and error, so the indicator
                            // stops in either case.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }).
                    subscribe(questionAdapter.getSubscriber());
        }
    };

    private TopicQuestionAdapter.OnItemClickedListener questionOnItemClickedAdapter = new TopicQuestionAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked (QuestionFeedElt item) {
            // Tapping a row logs analytics and opens that question's answers.
            AnalyticsMap.sendQuestionTapped(item.getQuestion());
            // This passes false, false as the last two flags, while the row's answer button in the
            // adapter passes true, true.
            startActivity(AnswersListActivity.getLaunchIntent(TopicActivity.this, item.getQuestion(), false, false));
        }
    };

    @Override
    public void finish() {
        // The caller receives the current topic, including any follow change made here, as an OK
        // result. The topic is null if it never loaded.
        final Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_TOPIC, topic);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public String getCurrentScreen() {
        return TOPIC_VIEW;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the search keeps its callbacks from writing to this activity's views after it
        // is destroyed.
        if (questionSearchSubscription != null) {
            questionSearchSubscription.unsubscribe();
            questionSearchSubscription = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.topic_fab)
    void onFabClicked () {
        // Launch Activity to ask a new question
        HashSet<Topic> topics = new HashSet<>();
        topics.add(topic);
        AskQuestionParcelableModel question = new AskQuestionParcelableModel();
        question.setTopics(topics);
        startActivity(AskPublicQuestionActivity.getLaunchIntent(this, question, AskPublicQuestionActivity.Screen.ASK_COMPOSE_TOPIC));
    }

    /**
     * A list adapter for the topic's question rows. Rows are created from
     * row_discover_question_item and bound through PublicQuestionViewHolder. One shared presenter
     * applies like, share, delete and answer actions to the item models and redraws the rows.
     */
    public static class TopicQuestionAdapter extends HideableEltAdapter<QuestionFeedElt> {
        private Context                                context;
        private LayoutInflater                         layoutInflater;
        private                OnItemClickedListener   onItemClickedListener;

        /**
         * A single presenter is created per adapter and handed to every holder in
         * onBindContentViewHolder, so its callbacks act on this adapter's rows.
         */
        private PublicQuestionViewHolder.QuestionPresenter questionPresenter = new PublicQuestionViewHolder.QuestionPresenter() {
            @Override
            public void onLikeClicked(boolean isChecked, Question questionData, int adapterPosition) {
                // Likes are optimistic. The flag and the display count change locally first, the
                // request result goes to DefaultSubscriber, and notifyItemChanged redraws the row
                // from the updated model.
                questionData.setHasUpvoted(isChecked);
                if (isChecked) {
                    questionData.setVotes(Utilities.getIncrementedDisplayString(questionData.getVotes()));
                    ReactiveAPIService.getInstance().upvoteQuestion(questionData)
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new DefaultSubscriber());
                } else {
                    questionData.setVotes(Utilities.getDecrementedDisplayString(questionData.getVotes()));
                    ReactiveAPIService.getInstance().unvoteQuestion(questionData)
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new DefaultSubscriber());
                }

                notifyItemChanged(adapterPosition);
            }

            @Override
            public void onDeleted(IQuestion question, int adapterPosition) {
                // The row is removed as soon as the user chooses delete, without waiting for the
                // server.
                removeItemAtPosition(adapterPosition);
            }

            @Override
            public void onShareClick(boolean hasShared, final Question question, final int position) {
                // The share request runs only when the user picks a dialog button. Closing the
                // dialog without a choice leaves the question untouched.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FeedActionsUtil.doQuestionShareAction(question, ReactiveAPIService.getInstance())
                                .subscribe(new DefaultSubscriber<EmptyClass>() {
                                    @Override
                                    public void onCompleted () {
                                        // The toast appears only if the question ended up shared
                                        // after the action.
                                        if (question.isShared()) {
                                            // The application instance supplies the string and
                                            // context for the toast, so the toast does not depend
                                            // on the adapter's context.
                                            final PointBlankApplication appContext = PointBlankApplication.getInstance();
                                            final String message = appContext.getString(R.string.successfully_shared);
                                            Utilities.showToastAtTop(appContext, message, Toast.LENGTH_LONG);

                                            notifyItemChanged(position);
                                        }
                                    }

                                    @Override
                                    public void onError (Throwable e) {
                                        // On failure the row is redrawn from the model.
                                        notifyItemChanged(position);
                                    }
                                });
                        // The row is redrawn right after the request starts, and again when it
                        // completes or fails.
                        notifyItemChanged(position);
                    }
                };
                FeedActionsUtil.createShareDialog(context, question, listener).show();
            }

            @Override
            public void onAnswerClick(Question question) {
                PointBlankApplication.getInstance().getCurrentActivityName();
                // The answers list is opened with both flags true. A tap on the row body opens it
                // with both flags false.
                context.startActivity (AnswersListActivity.getLaunchIntent(context,question, true, true));
            }
        };

        public interface OnItemClickedListener {
            public void onItemClicked (QuestionFeedElt feedElt);
        }

        /**
         * By default the wrapper class passed to the base adapter is SearchQuestionWrapper.
         */
        public TopicQuestionAdapter(Context context) {
            this(context, SearchQuestionWrapper.class);
        }

        public TopicQuestionAdapter(Context context, Class wrapperClass) {
            super(context, wrapperClass);
            setDirection(PgListAdapter.Direction.REVERSE);
            this.context = context;
            // The inflater is created once and reused for every row.
            layoutInflater = LayoutInflater.from (context);
        }

        @Override
        public void onBindContentViewHolder (final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateContentViewHolder only ever creates
            // PublicQuestionViewHolder.
            PublicQuestionViewHolder publicQuestionViewHolder = (PublicQuestionViewHolder)holder;
            final QuestionFeedElt feedElt = getData().get(position);
            publicQuestionViewHolder.bind (context, feedElt);
            // The presenter is set again on every bind, so recycled holders always point at this
            // adapter's presenter.
            publicQuestionViewHolder.setQuestionPresenter(questionPresenter);

            // Holders are recycled, so the click listener is replaced on each bind. The feedElt it
            // captures is always the item now at this position.
            holder.itemView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // No listener may be set yet, in which case a row tap does nothing.
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked(feedElt);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder (ViewGroup parent, int viewType) {
            // The parent is passed so the row gets the right layout params. attachToRoot is false
            // because RecyclerView adds the row itself.
            View rootView = layoutInflater.inflate(R.layout.row_discover_question_item, parent, false);
            return new PublicQuestionViewHolder(rootView);
        }

        public void setOnItemClickedListener (OnItemClickedListener listener) {
            this.onItemClickedListener = listener;
        }

        /**
         * Holds one question row. bind copies the question and asker into fields and draws the
         * row. Later taps read those fields and forward actions to the presenter along with the
         * holder's current adapter position.
         */
        static final class PublicQuestionViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.profileImage)
            ProfilePhotoView profileImage;
            @Bind(R.id.userText)
            EmojiconTextView userText;
            @Bind(R.id.timeText)
            TextView timeText;
            @Bind (R.id.feed_like_container)
            View likeButton;
            @Bind(R.id.feed_likes_count)
            TextView likesText;
            @Bind(R.id.questionText)
            TextView questionText;
            @Bind(R.id.questionMedia)
            MediaView questionMediaView;
            @Bind(R.id.feed_answers_count)
            TextView answersText;
            @Bind(R.id.overflow_btn)
            View overflow;
            @Bind(R.id.feed_shares_count)
            TextView sharesCount;
            @Bind(R.id.feed_share_container)
            View shareButton;

            /**
             * These fields are set in bind and read by the click handlers, so they always refer to
             * the question shown most recently.
             */
            private Question question;
            private IProfile defaultAsker;
            private Context context;
            private QuestionPresenter presenter;

            public PublicQuestionViewHolder(View view) {
                super(view);
                ButterKnife.bind (this, view);

                // The menu listener reads the question field only when an item is clicked, so it
                // keeps working after the holder is rebound to another question.
                menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_delete:
                                // Delete sends the request in the background, posts a sticky
                                // ActionQuestionDeleted event, and then removes the row at once.
                                ReactiveAPIService.getInstance().deleteQuestion(question)
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(new DefaultSubscriber());
                                // A sticky post keeps the event for subscribers that register
                                // later.
                                EventBus.getDefault().postSticky(new ActionQuestionDeleted(question));
                                if (presenter != null) {
                                    presenter.onDeleted(question, getAdapterPosition());
                                }
                                break;
                            case R.id.menu_report_question:
                                // Reporting only posts an event. No request is sent from here.
                                EventBus.getDefault().post(new ActionQuestionReported(question));
                                break;
                            default:
                                // Returning false marks the item as not handled here.
                                return false;
                        }

                        return true;
                    }
                };
            }

            public void bind(@NonNull Context context, @NonNull QuestionFeedElt feedElt) {
                this.context = context;
                this.question = feedElt.getQuestion();
                // The asker may be null, and the lines below fall back to the anonymous label and
                // no click listener.
                this.defaultAsker = feedElt.getQuestion().getDefaultAsker();

                Utilities.setupHashTagsAndMentions(context, questionText, question.getQuestion(), question.getQuestionLinks(), null);
                timeText.setText(Utilities.getTimeAgoDate(context, question.getCreatedAt()));
                // Sharing is turned off only for the user's own question. A question with no asker
                // stays shareable.
                shareButton.setEnabled(question.getDefaultAsker() == null || !Utilities.isMe(question.getDefaultAsker()));
                userText.setText(defaultAsker != null ? defaultAsker.getDisplayName() : context.getString(R.string.anonymous_user));
                userText.setTypeface(userText.getTypeface(), Typeface.BOLD);
                // A missing or anonymous asker gets a null listener, which also clears a profile
                // listener left over from the holder's previous question.
                userText.setOnClickListener(defaultAsker != null && !defaultAsker.isAnon() ? profileOnClickListener : null);
                profileImage.setProfile(defaultAsker);
                profileImage.setOnClickListener(defaultAsker != null && !defaultAsker.isAnon() ? profileOnClickListener : null);
                questionMediaView.bindMedia(question.getQuestionMedia(), question.isQuestionExplicit(), false);
                overflow.setOnClickListener(overFlowOCL);

                // The action views are drawn last, from the model, so a recycled row never shows
                // the last question's selected states.
                refreshAllActionViews();
            }

            /**
             * Everything here comes from the question model. The presenter updates that model and
             * asks for the row to be redrawn, and this method then shows the new values.
             */
            private void refreshAllActionViews() {
                likeButton.setSelected(question.hasUpvoted());
                shareButton.setSelected(question.isShared());

                FeedActionsUtil.setLikesCount(likesText, question.getVotes());

                FeedActionsUtil.setSharesCount(sharesCount, question.getShareCount());
                FeedActionsUtil.setAnswersCount(answersText, question.getAnsweredCountString());
            }

            @OnClick(R.id.feed_like_container)
            void onLikeClick(View view) {
                // The view's selected state flips first and the new state is passed on. An
                // unselected like becomes selected, true is sent, and the presenter increments the
                // count.
                view.setSelected(!view.isSelected());
                if (presenter != null) {
                    presenter.onLikeClicked(view.isSelected(), question, getAdapterPosition());
                }
            }

            @OnClick(R.id.feed_share_container)
            void onShareClick(View view) {
                if (presenter != null) {
                    // The share area's selected state is passed as hasShared.
                    // refreshAllActionViews set it from question.isShared().
                    presenter.onShareClick(view.isSelected(), question, getAdapterPosition());
                }
            }

            @OnClick (R.id.feed_answer_container)
            void onAnswerClick() {
                if (presenter != null) {
                    presenter.onAnswerClick(question);
                }
            }

            private View.OnClickListener overFlowOCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own questions use a different menu resource than other people's questions.
                    int menuID = Utilities.isMe(question.getDefaultAsker()) ? R.menu.overflow_my_question : R.menu.overflow_question;

                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu (context, overflow);
                    // Force the popup menu to show icons
                    try {
                        // The PopupMenu's mPopup field is found by reflection, and
                        // setForceShowIcon(true) is called on it so the menu shows item icons. If
                        // any step throws, the exception is printed and the menu still opens, just
                        // without icons.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                // Looking the class up by its name gives the helper object's own
                                // class, so getMethod searches that class.
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MenuInflater inflater = popup.getMenuInflater();
                    popup.setOnMenuItemClickListener(menuItemListener);
                    final Menu menu = popup.getMenu();
                    inflater.inflate(menuID, menu);
                    popup.show();
                }
            };

            private View.OnClickListener profileOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The null check repeats bind's condition, since this listener is only set
                    // when an asker exists.
                    if (defaultAsker != null) {
                        ProfileActivity.launchProfileActivity(context, defaultAsker.getUserID());
                    }
                }
            };

            /**
             * Assigned in the constructor. Field initializers run before the constructor body, so
             * it is set before any view can be clicked.
             */
            PopupMenu.OnMenuItemClickListener menuItemListener;

            public void setQuestionPresenter(QuestionPresenter listener) {
                this.presenter = listener;
            }

            /**
             * These are the actions a row asks its adapter to carry out. adapterPosition is the
             * holder's position at the moment of the tap.
             */
            public interface QuestionPresenter {

                public void onLikeClicked(boolean isChecked, Question questionData, int adapterPosition);
                public void onDeleted(IQuestion question, int adapterPosition);
                public void onShareClick(boolean hasShared, Question question, int position);
                public void onAnswerClick(Question question);
            }
        }
    }
}
