/*
 * Shows the header of an answer list: who asked, when, the question text, media, topics, and
 * like/share/answer counts with a sort control. bind fills every view from an IQuestion and keeps
 * the question and context for the click handlers. Those handlers (like, share, answer, sort,
 * profile) change the question or call the presenter, then redraw the action views through
 * refreshAllActionViews. setAnswersHeaderPresenter must be called before an answer tap, because
 * onAnswerClick uses the presenter without a null check.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.adapter.AnswersAdapter;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.FeedOptionsBar;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

public class VHAnswerListHeader extends RecyclerView.ViewHolder {

    @Bind(R.id.header_tv)
    TextView asker;

    @Bind(R.id.header_profile_photo)
    ProfilePhotoView askerPhoto;

    @Bind(R.id.timestamp_tv)
    TextView timestamp;

    @Bind(R.id.question_tv)
    TextView questionText;

    @Bind(R.id.topics_flowLayout)
    TopicFlowLayout topics;

    @Bind(R.id.media_container)
    MediaView mediaContainer;


    @Bind(R.id.feed_likes_count)
    TextView likeCountTV;

    @Bind(R.id.feed_shares_count)
    TextView shareCountTV;

    @Bind(R.id.feed_answers_count)
    TextView responseCountTv;

    @Bind(R.id.feed_like_container)
    View likeIcn;

    @Bind(R.id.feed_share_container)
    View shareIcn;

    @Bind(R.id.progress_container)
    FrameLayout progressContainer;

    @Bind(R.id.asker_container)
    View askerContainer;

    @Bind(R.id.feed_options_bar)
    FeedOptionsBar feedOptionsBar;

    @Bind(R.id.feed_action_divider)
    View feedActionDivider;

    @Bind(R.id.answer_sort_header)
    View sortHeader;

    @Bind(R.id.answer_count_tv)
    TextView headerAnswersCount;

    @Bind(R.id.sort_tv)
    TextView sortView;

    private IQuestion question;
    private Context context;
    private AnswersAdapter.AnswersHeaderPresenter answersHeaderPresenter;


    /**
     * The per-question answer count in the action bar is always hidden here; the count shown is
     * headerAnswersCount in the sort header.
     */
    public VHAnswerListHeader(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        responseCountTv.setVisibility(View.GONE);
    }

    /**
     * altSort is shown as the sort label. fromOverflow hides the like, answer and share bar and
     * its divider.
     */
    public void bind(Context context, final IQuestion question, FeedEltContext feedEltContext, boolean fromOverflow, String altSort){
        boolean shareEnabled = ExperimentManager.getInstance().shareQuestionEnabled();
        shareIcn.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);

        this.question = question;
        progressContainer.setVisibility(View.GONE);
        // A feed context gives preformatted asker text with links. Without one, the text names a
        // known asker or falls back to "someone".
        if (feedEltContext != null) {
            Utilities.setupHashTagsAndMentions(context, asker, feedEltContext.getText(), feedEltContext.getLinks(), null);
            if (question.getDefaultAsker() != null) {
                askerPhoto.setOnClickListener(profileClickListener);
                askerPhoto.setProfile(question.getDefaultAsker());
            }
        } else if (question.getDefaultAsker() != null) {
            askerContainer.setVisibility(View.VISIBLE);
            asker.setText(context.getString(R.string.NAME_asked_a_popular_question, question.getDefaultAsker().getDisplayName()));
            asker.setOnClickListener(profileClickListener);
            askerPhoto.setOnClickListener(profileClickListener);
            askerPhoto.setProfile(question.getDefaultAsker());
        } else {
            asker.setText(context.getString(R.string.NAME_asked_a_question, context.getString(R.string.someone)));
            asker.setOnClickListener(null);
            askerPhoto.setProfile(null);
            askerPhoto.setOnClickListener(null);
        }
        // This runs after every branch above, so the photo always gets the profile listener and
        // the asker's profile, even when the last branch had cleared them. The listener itself
        // ignores a null or anonymous asker.
        askerPhoto.setOnClickListener(profileClickListener);
        askerPhoto.setProfile(question.getDefaultAsker());
        timestamp.setText(Utilities.getTimeAgoDate(context, question.getCreatedAt()));
        Utilities.setupHashTagsAndMentions(context, questionText, question.getQuestion(), question.getQuestionLinks(), null);
        mediaContainer.bindMedia(question.getQuestionMedia(), question.isQuestionExplicit());

        this.context = context;

        topics.bind(question.getQuestionTopics(), question);
        // Sharing stays enabled when there is no asker, and is disabled only when the asker is the
        // current user.
        shareIcn.setEnabled(question.getDefaultAsker() == null || !Utilities.isMe(question.getDefaultAsker()));

        sortView.setText(altSort);
        if(fromOverflow)
        {
            //Hide Like, Answer, Share
            feedOptionsBar.setVisibility(View.GONE);
            feedActionDivider.setVisibility(View.GONE);
        }else
        {
            // The bar is hidden in the overflow case, so its action views are refreshed only when
            // it is visible.
            refreshAllActionViews();
        }

        String answersCount = question.getAnsweredCountString();
        FeedActionsUtil.setAnswersCount(headerAnswersCount, answersCount);

        // The count is compared as a string, so the sort header hides only for the exact text "0".
        if("0".equalsIgnoreCase(answersCount)){
            sortHeader.setVisibility(View.GONE);
        }else{
            sortHeader.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.feed_share_container)
    void toggleShareAnswer(){
        if(question != null) {
            // Runs only after the user confirms the dialog. The refresh below runs right after
            // subscribing, before the share request completes.
            DialogInterface.OnClickListener positiveListener = (dialog, whichButton) -> {
                FeedActionsUtil.doQuestionShareAction(question, ReactiveAPIService.getInstance())
                        .subscribe(new DefaultSubscriber<EmptyClass>(){
                            @Override
                            public void onCompleted() {
                                // The success toast uses the application context, so it does not
                                // depend on this row still being on screen.
                                if (question.isShared()) {
                                    PointBlankApplication appContext = PointBlankApplication.getInstance();
                                    String successToast = appContext.getString(R.string.successfully_shared);
                                    Utilities.showToastAtTop(appContext, successToast, Toast.LENGTH_LONG);
                                }
                            }

                        });
                refreshAllActionViews();
            };

            FeedActionsUtil.createShareDialog(context, question, positiveListener).show();
        }
    }

    private void refreshShareView(){
        shareIcn.setSelected(question.isShared());
    }

    @OnClick(R.id.feed_answer_container)
    void onAnswerClick() {
        AnalyticsMap.sendAnswerQuestionTextboxTapped(question);
        // answersHeaderPresenter must have been set through setAnswersHeaderPresenter before this
        // tap.
        answersHeaderPresenter.onAnswerClick();
    }

    @OnClick(R.id.feed_like_container)
    void toggleLikeQuestion() {
        if (question != null) {
            // The like state flips locally first, and that new state decides whether an upvote or
            // an unvote request is sent.
            question.setHasUpvoted(!question.hasUpvoted());
            if (question.hasUpvoted()) {
                ReactiveAPIService.getInstance().upvoteQuestion(question).subscribe(new DefaultSubscriber<>());
            } else {
                ReactiveAPIService.getInstance().unvoteQuestion(question).subscribe(new DefaultSubscriber<>());
            }
            try {
                // Votes are kept as a string. A liked "12" becomes "13", and an unliked one
                // becomes "11". A null or non-numeric value throws NumberFormatException, so the
                // stored count is left as it was.
                int likeCount = Integer.parseInt(question.getVotes());
                if (question.hasUpvoted()) {
                    likeCount++;
                } else {
                    likeCount--;
                }
                question.setVotes(String.valueOf(likeCount));
            } catch (NumberFormatException ignored) {}

            refreshAllActionViews();
        }
    }


    private void refreshLikeView() {
        likeIcn.setSelected(question.hasUpvoted());
    }

    private void refreshSocialContainer() {
        String likes;
        // A missing vote count is shown as "0".
        if (question.getVotes() != null) {
            likes = question.getVotes();
        } else {
            likes = "0";
        }
        FeedActionsUtil.setLikesCount(likeCountTV, likes);
        String shares = question.getShareCount();
        FeedActionsUtil.setSharesCount(shareCountTV, shares);
        String answersCount = question.getAnsweredCountString();
        // Same count and sort-header rule as in bind, reapplied so that state changes after a tap
        // are shown.
        FeedActionsUtil.setAnswersCount(headerAnswersCount, answersCount);
        if("0".equalsIgnoreCase(answersCount)){
            sortHeader.setVisibility(View.GONE);
        }else{
            sortHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws every action view from the question's current state.
     */
    private void refreshAllActionViews() {
        refreshLikeView();
        refreshShareView();
        refreshSocialContainer();
    }


    /**
     * Reads the question and context fields at click time, so it always acts on the most recently
     * bound question.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (question.getDefaultAsker() != null && !question.getDefaultAsker().isAnon()) {
                ProfileActivity.launchProfileActivity(context, question.getDefaultAsker().getUserID());
            }
        }
    };

    public void setAnswersHeaderPresenter(AnswersAdapter.AnswersHeaderPresenter answersHeaderPresenter) {
        this.answersHeaderPresenter = answersHeaderPresenter;
    }



    @OnClick(R.id.sort_tv)
    void onSortClick(View view){
        // Sort taps that come before a presenter is set are ignored.
        if(answersHeaderPresenter != null){
            answersHeaderPresenter.onSortClick(view);
        }
    }

}
