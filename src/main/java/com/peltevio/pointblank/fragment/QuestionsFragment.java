/*
 * Shows the user's own received questions as a pull-to-refresh list under a count header, and lets
 * the user open, delete, block or clear them. Fetching goes through refreshData. It builds one
 * cached request observable, feeds its page into the adapter's subscriber, and recomputes the
 * header count as the server total minus the questions the local data store marks answered.
 * QuestionsAdapter puts the header at position 0 and question rows after it, drawing each row from
 * that question's local state. The header's clear-all button reaches the fragment through
 * EventBus, registered between onResume and onPause. An answered question comes back through
 * onActivityResult, which flags a redraw for the next onResumeAndVisible.
 */
package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.adapter.DefaultPgListAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.ReportReason;
import com.peltevio.pointblank.event.action.ActionClearAllQuestions;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.question.QuestionsWrapper;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsEnum;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class QuestionsFragment extends AbstractPointBlankFragment implements MainActivity.OnPushEventListener {

    /**
     * Request code passed to startActivityForResult when a question row is tapped, and matched
     * again in onActivityResult.
     */
    public static final int REQUEST_CODE_QUESTION = 6735;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    RecyclerView.ItemDecoration mDividerDecor;
    /**
     * Built in onCreate from the spacing_normal dimension, in pixels.
     */
    RecyclerView.ItemDecoration mSpacingDecor;
    @Bind(R.id.emptySwipeRefreshLayout)
    SwipeRefreshLayout mEmptySwipeLayout;

    /**
     * Set by onActivityResult after a question screen returns RESULT_OK. onResumeAndVisible reads
     * it once and then clears it.
     */
    private boolean mResumedFromQuestion = false;
    /**
     * True from the moment a request observable is built until it emits or errors. While true,
     * refreshData reuses mCachedQuestions instead of starting another request.
     */
    private boolean mCallInFlight = false;
    /**
     * Cached request for the first page. Later subscribers, such as refreshQuestionCount, get the
     * same result replayed without a new network call.
     */
    private Observable<PgList<Question>> mCachedQuestions;
    /**
     * Unanswered total as reported by the server in the last response. It is a string and may be
     * null or non-numeric.
     */
    private String initialQuestionCount;
    /**
     * Count shown in the header: initialQuestionCount minus locally answered questions. It stays
     * null until the first response, in which case the header shows "--".
     */
    private String questionCount;

    /**
     * Created once in onCreate and kept across view re-creation, so fetched data outlives
     * onDestroyView.
     */
    QuestionsAdapter questionAdapter;

    /**
     * Does nothing when the view is gone or no adapter is attached yet. Otherwise it redraws every
     * row and then recounts the header from the cached result.
     */
    private void refreshAdapter() {
        if(mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            refreshQuestionCount();
        }
    }

    /**
     * Because the observable is cached, resubscribing replays the last page. The count is
     * recomputed against the data store's current question states without fetching again.
     */
    private void refreshQuestionCount() {
        if(mCachedQuestions != null) {
            mCachedQuestions.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PgList<Question>>() {
                @Override
                public void call(PgList<Question> questionPgList) {
                    setQuestionCount(questionPgList);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Timber.e(throwable);
                }
            });
        }

    }

    /**
     * The decoration and adapter are made here, not in onCreateView, so they survive the
     * fragment's view being destroyed and rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mSpacingDecor = new BottomSpaceDec(spacing);
        questionAdapter = new QuestionsAdapter(getActivity());
    }

    /**
     * Both refresh layouts call refreshData. The data-driven layout and the empty-state layout
     * therefore share one fetch path and one spinner reset.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        ButterKnife.bind(this, rootView);
        mSwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mEmptySwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.emptySwipeRefreshLayout);
        mEmptySwipeLayout.setColorSchemeResources(Utilities.loadingColors);
        mEmptySwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The three callbacks do the same thing: redraw the list and stop both spinners. The
        // isAdded, isResumed and null checks skip this when results arrive after the views were
        // unbound.
        questionAdapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                if (isAdded() && isResumed()) {
                    if (mSwipeLayout != null) {
                        questionAdapter.notifyDataSetChanged();
                        mEmptySwipeLayout.setRefreshing(false);
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void empty() {
                if (isAdded() && isResumed()) {
                    if (mSwipeLayout != null) {
                        questionAdapter.notifyDataSetChanged();
                        mEmptySwipeLayout.setRefreshing(false);
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void notEmpty() {
                if (isAdded() && isResumed()) {
                    if (mSwipeLayout != null) {
                        questionAdapter.notifyDataSetChanged();
                        mEmptySwipeLayout.setRefreshing(false);
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(questionAdapter);
        // The host activity must be an AbstractPointBlankActivity for this cast to succeed.
        rootView.findViewById(R.id.find_friends_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               ((AbstractPointBlankActivity)getActivity()).launchFindFriends(null);
            }
        });

        // Runs on every view creation. Because the adapter is kept, a rebuilt view with data
        // already loaded skips the fetch unless the fetch timer says it is due.
        refreshDataIfNecessary();

        return rootView;
    }

    /**
     * No work is needed for push events while this tab is in the background.
     */
    @Override
    public void onPushEventBackground() {

    }

    /**
     * Returning false means this fragment does not take over a push event that arrives while it is
     * visible.
     */
    @Override
    public boolean handlePushEventVisible() {
        return false;
    }

    /**
     * A fetch happens when the adapter has no data, has an empty list, or Utilities.shouldFetch
     * reports the LAST_QUESTIONS_FETCH_TIME fetch is due.
     */
    private void refreshDataIfNecessary() {
        if (questionAdapter.getData() == null ||
                questionAdapter.getData().isEmpty() ||
                Utilities.shouldFetch("LAST_QUESTIONS_FETCH_TIME", 300000L)) {
            // The spinner is shown 100 ms later and only if the adapter is still loading by then.
            // A request that finishes quickly therefore never flashes the spinner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (questionAdapter != null) {
                        if (questionAdapter.isLoading()) {
                            if (isAdded() && isResumed()) {
                                if (mSwipeLayout != null) {
                                    mSwipeLayout.setRefreshing(true);
                                }
                            }
                        }
                    }
                }
            }, 100);
            // Runs immediately after posting the delayed check, so the request starts while the
            // spinner decision is still pending.
            refreshData();
        }
    }

    private void refreshData() {
        // The loading flag is set only when nothing is on screen. A refresh over existing rows
        // keeps showing them.
        if (questionAdapter.getData() == null || questionAdapter.getData().isEmpty()) {
            questionAdapter.setLoading(true);
        }
        questionAdapter.emptyDataOnRefresh();
        questionAdapter.notifyDataSetChanged();

        // A new request is built when none exists or the previous one has finished. If the user
        // pulls again mid-request, the same cached observable is reused, so both subscriptions
        // share one network call.
        if(mCachedQuestions == null || !mCallInFlight) {
            mCachedQuestions = ReactiveAPIService.getInstance().fetchMyQuestions(null)
                    .map(new Func1<QuestionsWrapper, PgList<Question>>() {
                        @Override
                        public PgList<Question> call(QuestionsWrapper questionsWrapper) {
                            // The map step runs once per request because of the cache. It stores
                            // the server's total before handing the page of questions on.
                            initialQuestionCount = questionsWrapper.getQuestionCount();
                            return questionsWrapper.getQuestions();
                        }
                    })
                    .cache();
            mCallInFlight = true;
        }

        // Each call subscribes anew, even to a reused observable, so every pull ends with the
        // adapter's subscriber receiving the page.
        mCachedQuestions.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<PgList<Question>>() {
                    @Override
                    public void call(PgList<Question> result) {
                        setQuestionCount(result);
                        mCallInFlight = false;
                        PrefManager.getInstance().setPref("QUESTION_NEW_COUNT", 0);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    // On failure the flag is cleared so the next pull retries, and both spinners
                    // are stopped. The views may be unbound by then, hence the null check.
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                        mCallInFlight = false;
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setRefreshing(false);
                            mEmptySwipeLayout.setRefreshing(false);
                        }
                    }
                })
                .subscribe(questionAdapter.getSubscriber());
    }

    /**
     * Example: the server says "5", and two of the page's questions are ANSWERED in the data
     * store, so the header shows "3". If answered exceeds the total, or the total is not a number,
     * the server value is shown unchanged.
     */
    private void setQuestionCount(PgList<Question> result){
        questionCount = initialQuestionCount;
        if(questionCount != null) {
            int answeredCount = 0;
            // Only questions in this page are checked against the data store. Answered questions
            // outside the page do not lower the count.
            for (Question q : result.getData()) {
                if (PointBlankApplication.getInstance().getDataStore().getQuestionState(q.getQuestionID()) == Question.State.ANSWERED) {
                    answeredCount++;
                }
            }

            try {
                int initCount = Integer.valueOf(questionCount);
                if (answeredCount <= initCount) {
                    initCount -= answeredCount;
                    questionCount = initCount + "";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The header is always adapter position 0, so only that row is redrawn.
        questionAdapter.notifyItemChanged(0);
    }

    /**
     * Unbinding nulls the bound view fields. The listener and error callbacks check mSwipeLayout
     * against null for this reason.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Posted by the header's clear-all button. It is delivered only while registered, between
     * onResume and onPause.
     */
    @Subscribe
    public void onEvent(ActionClearAllQuestions event) {
        if (!questionAdapter.getData().isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.are_you_sure_you_want_to_delete_all_your_questions))
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is checked again on confirm because it can change
                                    // while the dialog is open. The ID of the adapter's first data
                                    // item is sent as the anchor for clearing.
                                    if (!questionAdapter.getData().isEmpty()) {
                                        clearAllQuestions(questionAdapter.getData().get(0).getQuestionID());
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Header row holder. Its fields are filled through ButterKnife by VHInboxHeader$$ViewBinder.
     */
    public static class VHInboxHeader extends RecyclerView.ViewHolder {
        @Bind(R.id.unanswered_questions_count_tv)
        TextView unansweredQuestionsCount;
        @Bind(R.id.clear_all_tv)
        View clearAllBtn;

        public VHInboxHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * questionCount must not be null; the adapter passes "--" when no count is known yet.
         * Example: "0" hides clear-all, "1" uses the singular string, and "3" or "--" is formatted
         * into the plural string.
         */
        private void bind(Context context, String questionCount) {
            clearAllBtn.setVisibility("0".equalsIgnoreCase(questionCount) ? View.GONE : View.VISIBLE);
            if (questionCount.equals("1")){
                unansweredQuestionsCount.setText(context.getString(R.string.one_unanswered_question));
            } else {
                unansweredQuestionsCount.setText(context.getString(R.string.NUMBER_unanswered_questions, questionCount));
            }
            // The click is routed through EventBus rather than calling the fragment, because this
            // holder is static and has no fragment reference.
            clearAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ActionClearAllQuestions());
                }
            });
        }
    }

    /**
     * Question row holder. The adapter reads its fields on every bind, and
     * VHInboxQuestion$$ViewBinder fills them.
     */
    public static class VHInboxQuestion extends RecyclerView.ViewHolder{
        @Bind(R.id.answers_asker_TextView)
        public TextView asker;
        @Bind(R.id.answers_question_TextView)
        public TextView question;
        @Bind(R.id.timestamp_TextView)
        public TextView timestamp;
        @Bind(R.id.asker_count)
        public TextView askerCount;
        @Bind(R.id.asker_profileView)
        public ProfilePhotoView askerPhotoView;
        @Bind(R.id.media_icon_iv)
        public ImageView mediaIcon;
        @Bind(R.id.questionProgress)
        public ProgressBar questionProgress;
        @Bind(R.id.progress_overlay)
        FrameLayout progresssOverlay;
        @Bind(R.id.content)
        public LinearLayout contentView;

        public VHInboxQuestion(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Adds a header row ahead of the paged questions and binds each question row from the
     * question's local upload or answer state.
     */
    private class QuestionsAdapter extends DefaultPgListAdapter<Question> {
        /**
         * View type for the header row. It is chosen for position 0 and checked in
         * onCreateContentViewHolder.
         */
        public static final int QUESTION_REQUEST_TYPE = 77;

        /**
         * The list is built with REVERSE direction, which is passed to the paging base class.
         */
        public QuestionsAdapter(Context context) {
            super(context, QuestionsWrapper.class);
            setDirection(Direction.REVERSE);
        }

        /**
         * One extra slot is reserved for the header. Example: 3 questions are passed on as 4.
         */
        @Override
        public int getContentItemCount(int size) {
            return super.getContentItemCount(size + 1);
        }

        @Override
        public int getContentItemViewType(int position) {

            return position == 0 ?
                    QUESTION_REQUEST_TYPE
                    : super.getContentItemViewType(position);
        }

        /**
         * Question rows are offset by one for the header. Row 1 shows the item at index 0.
         */
        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof VHInboxHeader) {
                VHInboxHeader viewHolder = (VHInboxHeader) holder;
                viewHolder.bind(mContext, questionCount != null ? questionCount : "--");
            } else {
                VHInboxQuestion viewHolder = (VHInboxQuestion) holder;
                final Question question = getItemAtPosition(position - 1);

                // Fires on every bind, including when a recycled row is bound again.
                AnalyticsMap.sendQuestionSeen(question);
                // Opens the answer screen for a result. onActivityResult then flags a redraw so
                // the answered state shows.
                View.OnClickListener answerQuestionOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_CLICKED",
                                AnalyticsUtilities.createQuestionDataMap(question));
                        AnalyticsMap.sendQuestionTapped(question);
                        Intent intent;
                        intent = PersonalAnswerActivity.getLaunchIntent(QuestionsFragment.this.getContext(), question, PointBlankApplication.getInstance().getCurrentActivityName());
                        startActivityForResult(intent, REQUEST_CODE_QUESTION);
                    }
                };

                viewHolder.itemView.setOnClickListener(answerQuestionOCL);
                // Long press offers delete (index 0) or block (index 1). The indexes match the
                // order of the items array.
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CharSequence[] items = {getString(R.string.delete), getString(R.string.block)};
                        new AlertDialog.Builder(mContext)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        switch (whichButton) {
                                            case 0: {
                                                AnalyticsMap.sendQuestionDeleted(question);
                                                // The delete request runs in the background with
                                                // DefaultSubscriber. The row is removed locally at
                                                // once, without waiting for the server.
                                                ReactiveAPIService.getInstance().deleteQuestion("me", question.getQuestionID(), question.isAnonymous(), IQuestion.Type.USER)
                                                        .subscribeOn(Schedulers.newThread())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new DefaultSubscriber());
                                                removeItem(question);
                                                break;
                                            }
                                            case 1: {
                                                showBlockUser(question);
                                                break;
                                            }
                                        }
                                    }
                                })
                                .create().show();
                        return true;
                    }
                });

                // Holders are recycled, so content visibility is reset to visible before the state
                // decides what to show.
                Question.State state = PointBlankApplication.getInstance().getDataStore().getQuestionState(question.getQuestionID());
                viewHolder.contentView.setVisibility(View.VISIBLE);
                switch(state) {
                    case UPLOADING:
                        viewHolder.questionProgress.setVisibility(View.VISIBLE);
                        viewHolder.progresssOverlay.setVisibility(View.VISIBLE);
                        // While uploading, both listeners are removed so the row cannot be opened
                        // or deleted. ERROR and other states keep the listeners set above.
                        viewHolder.itemView.setOnClickListener(null);
                        viewHolder.itemView.setOnLongClickListener(null);
                        break;
                    case ERROR:

                        viewHolder.questionProgress.setVisibility(View.GONE);
                        viewHolder.progresssOverlay.setVisibility(View.GONE);
                        break;
                    // Answered rows hide their content and return early. Media, askers, text and
                    // timestamp are skipped because nothing of the row is visible.
                    case ANSWERED:
                        viewHolder.contentView.setVisibility(View.GONE);
                        return;
                    default:
                        viewHolder.questionProgress.setVisibility(View.GONE);
                        viewHolder.progresssOverlay.setVisibility(View.GONE);
                }

                // Only VIDEO, GIF and PHOTO set an icon. Other types, or no media, leave the icon
                // empty.
                viewHolder.mediaIcon.setImageDrawable(null);
                if(question.getQuestionMedia() != null && question.getQuestionMedia().getType() != null){
                    IMedia media = question.getQuestionMedia();
                    switch(media.getType()){
                        case VIDEO:
                        case GIF:
                            viewHolder.mediaIcon.setImageResource(R.drawable.question_video);
                            break;
                        case PHOTO:
                            viewHolder.mediaIcon.setImageResource(R.drawable.question_image);
                            break;
                    }
                }

                // Example: one asker with userID "0" falls to the else branch. One asker with any
                // other ID shows name and photo. Two or more askers show the count.
                if (question.getAskers() != null && question.getAskers().getData() != null && (question.getAskers().getData().size() > 1 || (question.getAskers().getData().size() == 1 && !"0".equals(question.getAskers().getData().get(0).getUserID())))
                        && question.getAskers().getData().get(0) != null) {
                    if (question.getAskers().getData().size() == 1) {
                        viewHolder.askerPhotoView.setVisibility(View.VISIBLE);
                        viewHolder.askerCount.setVisibility(View.GONE);
                        viewHolder.asker.setVisibility(View.VISIBLE);
                        final ProfileV2 profile = question.getAskers().getData().get(0);

                        viewHolder.asker.setText(profile.getDisplayName());
                        viewHolder.askerPhotoView.setProfile(profile);
                        // A null listener clears any profile click left on a recycled holder.
                        View.OnClickListener ocl = null;
                        if (!"0".equals(profile.getUserID())) {
                            ocl = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ProfileActivity.launchProfileActivity(mContext, profile.getUsername());
                                }
                            };
                        }
                        viewHolder.asker.setOnClickListener(ocl);
                        viewHolder.askerPhotoView.setOnClickListener(ocl);
                    } else {
                        // With several askers, the name and photo are hidden, and the count view
                        // opens a user list for this asker ID and question ID.
                        viewHolder.asker.setVisibility(View.GONE);
                        viewHolder.askerCount.setVisibility(View.VISIBLE);
                        viewHolder.asker.setText("");
                        viewHolder.askerPhotoView.setVisibility(View.GONE);
                        viewHolder.askerCount.setText(question.getUpvotes());
                        viewHolder.askerCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(UserListActivity.getLaunchIntent(mContext, 1, question.getAskerID(), question.getQuestionID()));
                            }
                        });
                    }
                } else {
                    // Photo view with no profile. The empty click listener replaces any
                    // profile-opening listener a recycled holder still carries.
                    viewHolder.askerPhotoView.setVisibility(View.VISIBLE);
                    viewHolder.askerCount.setVisibility(View.GONE);

                    viewHolder.askerPhotoView.setProfile((ProfileV2) null);

                    viewHolder.askerPhotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    viewHolder.asker.setVisibility(View.GONE);
                    viewHolder.asker.setText("");
                }

                // Renders the question text with its links into the question view, then shows a
                // relative time from the last asked date.
                Utilities.setupHashTagsAndMentions(mContext, viewHolder.question, question.getQuestion(), question.getQuestionLinks(), null);
                viewHolder.timestamp.setText(Utilities.getTimeAgoDate(mContext, question.getLastAskedAt()));
            }
        }
        /**
         * Header rows use row_inbox_header. Every other view type gets a question row, which
         * matches the instanceof split in onBindContentViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == QUESTION_REQUEST_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_header, parent, false);
                holder = new VHInboxHeader(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_question, parent, false);
                holder = new VHInboxQuestion(v);
            }
            return holder;

        }

        /**
         * Inserts at data index 0 and redraws every row, since the header offset shifts all
         * positions.
         */
        public void addQuestion(Question question){
            addItem(question, 0);
            notifyDataSetChanged();
        }

        /**
         * The reason radio group comes from dialog_report_user, which is inflated into the dialog
         * and read back when Block is pressed.
         */
        private void showBlockUser(final Question question) {
            new android.support.v7.app.AlertDialog.Builder(QuestionsFragment.this.getActivity())
                    .setTitle(R.string.block_user)
                    .setView(QuestionsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_report_user, null))
                    .setMessage(getString(R.string.help_us_understand_the_problem_what_is_wrong_with_this_user))
                    .setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            RadioGroup group = (RadioGroup) ((android.support.v7.app.AlertDialog) dialog).findViewById(R.id.reason_rg);

                            ReportReason type;
                            switch (group.getCheckedRadioButtonId()) {
                                case R.id.abusive:
                                    type = ReportReason.ABUSE;
                                    break;
                                case R.id.sensitive:
                                    type = ReportReason.SENSITIVE;
                                    break;
                                case R.id.pretending:
                                    type = ReportReason.FAKE;
                                    break;
                                // Any other checked ID, or none checked (getCheckedRadioButtonId
                                // returns -1), counts as SPAM.
                                default:
                                    type = ReportReason.SPAM;
                            }
                            // The request is identified by question ID, not user ID. The row is
                            // removed and the success toast shown immediately, whatever the server
                            // later answers.
                            ReactiveAPIService.getInstance().blockUserReason("me", question.getQuestionID(), type)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultSubscriber());

                            removeItem(question);

                            Utilities.showToastAtTop(QuestionsFragment.this.getActivity(), QuestionsFragment.this.getString(R.string.user_was_successfully_blocked), Toast.LENGTH_SHORT);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * The parameter is a question ID, passed from onEvent. The please-wait dialog covers the
     * request and is closed on both success and error.
     */
    private void clearAllQuestions(String question) {
        showPleaseWaitDialog(true);
        ReactiveAPIService.getInstance().clearAllQuestions(question)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        showPleaseWaitDialog(false);
                    }

                    @Override
                    public void onNext(EmptyClass emptyClass) {
                        // After a successful clear, the list is refetched rather than emptied
                        // locally, so the header count comes from the server again.
                        showPleaseWaitDialog(false);
                        refreshData();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking first avoids registering twice, which EventBus rejects, when onResume runs
        // again without an onPause between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Both spinners are reset on each showing, since a refresh started earlier may have left them
     * spinning.
     */
    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        mSwipeLayout.setRefreshing(false);
        mEmptySwipeLayout.setRefreshing(false);
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Inbox tab Viewed", 20);
        // Send screen view event
        PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER).setScreenName(getClass().getSimpleName());
        // Consumes the flag from onActivityResult once. The redraw then shows the state of the
        // question just answered.
        if(isAdded() && mResumedFromQuestion){
            refreshAdapter();
            mResumedFromQuestion = false;
        }
        PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.INBOX.toString());

        // Called last, so the fetch check runs after any redraw above.
        refreshDataIfNecessary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means the header's clear-all events are ignored while the fragment is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_QUESTION:
                if (resultCode == Activity.RESULT_OK){
                    // The flag is only acted on in onResumeAndVisible, which runs after this
                    // result is delivered.
                    mResumedFromQuestion = true;
                    PrefManager.getInstance().setPref("LAST_NOTIFICATIONS_FETCH", 0L);
                    // When a post-created observable exists, the list is also redrawn when it
                    // emits or fails. A question whose answer finished posting after the return
                    // then shows its new state.
                    if(ReactiveAPIService.getInstance().getPostCreatedObservable() != null){
                        ReactiveAPIService.getInstance().getPostCreatedObservable().observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<IPost>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e);
                                        refreshAdapter();
                                    }

                                    @Override
                                    public void onNext(IPost post) {
                                        refreshAdapter();
                                    }
                                });

                    }
                }
        }
    }

    /**
     * Question subtype that holds only an ID. Its equals matches any Question with that ID,
     * whatever its other fields.
     */
    private static class QuestionComp extends Question {
        String questionID;
        public QuestionComp(String questionID){
            this.questionID = questionID;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Question){
                Question rhs = (Question)obj;
                // Example: QuestionComp("q1") equals a Question whose ID is "q1". If either ID is
                // null, Question's own equals decides.
                if (questionID != null && rhs.getQuestionID() != null) {
                    return questionID.equals(rhs.getQuestionID());
                }
            }

            return super.equals(obj);
        }
    }
}
