/*
 * Shows one question in a feed list: a header with the asker or context text, the question text,
 * media, topics, and a social bar of answer, like and share counts. The constructor fills the view
 * fields. bind must then run before any click handler, because the handlers read the question and
 * context it stores. Taps open the answers screen, toggle a like with a local count change, share
 * after a confirmation dialog, or open an overflow menu whose delete and report items post
 * EventBus events. After each state change, refreshAllActionViews redraws the like, share and
 * count views from the question.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.event.action.ActionQuestionDeleted;
import com.peltevio.pointblank.event.action.ActionQuestionReported;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.FeedEltHeader;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

import org.greenrobot.eventbus.EventBus;

public class VHQuestionFeed extends RecyclerView.ViewHolder
{
    @Bind (R.id.header_profile_photo)ProfilePhotoView askerPhoto;
    @Bind (R.id.header_tv)TextView asker;
    @Bind (R.id.timestamp_tv)TextView timestamp;
    @Bind (R.id.question_tv)TextView questionText;
    @Bind (R.id.topics_flowLayout)TopicFlowLayout topics;
    @Bind (R.id.overflow_iv)ImageView overflow;
    @Bind (R.id.media_container)MediaView mediaContainer;

    // Social Bar fields
    @Bind (R.id.feed_answers_count)TextView responseCountTV;
    @Bind (R.id.feed_likes_count)TextView likeCountTV;
    @Bind (R.id.feed_shares_count)TextView shareCountTV;
    @Bind (R.id.feed_like_container)View likeIcn;
    @Bind (R.id.feed_share_container)View shareIcn;

    /**
     * Some layouts lack the shared header views; when either is null, setupSharedHeader does
     * nothing.
     */
    @Nullable
    @Bind(R.id.shared_container)RelativeLayout sharedContainer;
    @Nullable
    @Bind(R.id.shared_tv)TextView sharedText;

    @Bind(R.id.feed_space) View feedSpace;

    /**
     * Set on each bind and read by every handler, so a handler fired before the first bind would
     * dereference null.
     */
    private IQuestion question;
    private Context context;
    /**
     * May be null; delete checks it before notifying.
     */
    private DeleteCallback callback;

    public VHQuestionFeed(View itemView)
    {
        super(itemView);

        // Fills the @Bind fields and attaches the @OnClick handlers through the generated
        // ViewBinder.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Holders are reused across elements, so each call resets listeners, visibility and enabled
     * state rather than relying on what a previous element left behind.
     */
    public void bind(Context context, QuestionFeedElt elt, DeleteCallback deleteCallback)
    {
        IQuestion question = elt.getQuestion();
        FeedEltHeader header = elt.getHeader();
        FeedEltContext feedEltContext= elt.getContext();

        shareIcn.setVisibility(ExperimentManager.getInstance().shareQuestionEnabled() ? View.VISIBLE : View.GONE);

        this.callback = deleteCallback;
        this.question = question;

        // With a context, the header shows the context's text and links instead of the asker's
        // name, and the photo opens a profile only for a non-anonymous asker.
        if(feedEltContext!=null)
        {
            Utilities.setupHashTagsAndMentions(context,asker, feedEltContext.getText(), feedEltContext.getLinks(), null);
            if(question.getDefaultAsker() != null && !question.getDefaultAsker().isAnon())
            {
                askerPhoto.setProfile(question.getDefaultAsker());
                askerPhoto.setOnClickListener(profileOCL);
            }
            else
            {
                // Clearing the listener keeps a recycled holder from opening the profile of a
                // previously bound asker.
                askerPhoto.setOnClickListener(null);
            }
        }
        else
        {
            if(question.getDefaultAsker() != null)
            {
                asker.setText(question.getDefaultAsker().getDisplayName());
                askerPhoto.setProfile(question.getDefaultAsker());
                askerPhoto.setOnClickListener(profileOCL);
            }
            else
            {
                asker.setText(context.getString(R.string.anonymous_user));
                askerPhoto.setProfile(null);
                askerPhoto.setOnClickListener(null);
            }
        }

        // Whichever branch ran above, the photo ends up bound to the default asker, including an
        // anonymous one or null.
        askerPhoto.setProfile(question.getDefaultAsker());
        timestamp.setText(Utilities.getTimeAgoDate(context, question.getCreatedAt()));

        Utilities.setupHashTagsAndMentions(context, questionText, question.getQuestion(), question.getQuestionLinks(), null);

        // Setup question image
        mediaContainer.bindMedia(question.getQuestionMedia(), question.isQuestionExplicit(), false);

        // The field is set before refreshAllActionViews and setupSharedHeader, which read
        // this.context rather than the parameter.
        this.context = context;

        topics.bind(question.getQuestionTopics(), question);

        // Sharing is disabled on the user's own question; a question with no default asker stays
        // shareable.
        shareIcn.setEnabled(question.getDefaultAsker() != null ? !(Utilities.isMe(question.getDefaultAsker())) : true);

        // Enlarge the hit area of the overflow button
        final View parent = (View)overflow.getParent();
        // Posting defers the work until after layout, so getHitRect returns the laid-out bounds of
        // the overflow view.
        parent.post(new Runnable()
        {
            @Override
            public void run()
            {
                Rect r = new Rect();
                overflow.getHitRect(r);
                // Grows each side by 64 pixels; for example, a 48x48 hit rect becomes 176x176.
                // Each bind replaces the parent's previous delegate.
                int extraPadding = 64;
                r.top -= extraPadding;
                r.left -= extraPadding;
                r.right += extraPadding;
                r.bottom += extraPadding;
                parent.setTouchDelegate(new TouchDelegate(r, overflow));
            }
        });

        refreshAllActionViews();

        setupSharedHeader(header);
    }

    /**
     * The shared header shows only when the header has at least one link. Its text is the header
     * text, two spaces, then the short time-ago string.
     */
    private void setupSharedHeader(FeedEltHeader header)
    {
        if(sharedContainer != null && sharedText != null)
        {
            if(header != null && header.getLinks() != null && header.getLinks().size() > 0)
            {
                sharedContainer.setVisibility(View.VISIBLE);
                String text = header.getText() + "  " +  Utilities.getShortTimeAgoDate(context, header.getCreatedAt());
                Utilities.setupLinks(context, sharedText, text, header.getTextColor(), header.getLinks());
            }
            else
            {
                sharedContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the answers list with both flags false; onAnswerClick opens it with both true.
     */
    @OnClick(R.id.question_container)
    void answerQuestion()
    {
        AnalyticsMap.sendQuestionTapped(question);
        context.startActivity(AnswersListActivity.getLaunchIntent(context, question, false, false));
    }

    @OnClick(R.id.question_tv)
    void onQuestionTextClick(View v)
    {
        // The tap opens the question only when both selection ends are -1, meaning the TextView
        // has no selection at that moment.
        if(questionText.getSelectionStart() == -1 && questionText.getSelectionEnd() == -1)
        {
            answerQuestion();
        }
    }

    @OnClick(R.id.feed_answers_count)
    void onAnswersCountClick(View v)
    {
        answerQuestion();
    }

    @OnClick(R.id.feed_answer_container)
    void onAnswerClick()
    {
        AnalyticsMap.sendAnswerQuestionTextboxTapped(question);
        context.startActivity(AnswersListActivity.getLaunchIntent(context, question, true, true));
    }

    @OnClick(R.id.feed_share_container)
    void toggleShareAnswer()
    {
        // The share request starts only after the user confirms in the dialog built by
        // createShareDialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                FeedActionsUtil.doQuestionShareAction(question, ReactiveAPIService.getInstance())
                               .subscribe(new DefaultSubscriber<EmptyClass>()
                               {
                                   @Override
                                   public void onCompleted()
                                   {
                                       // The toast appears only if the question reports itself as
                                       // shared once the request completes.
                                       if(question.isShared())
                                       {
                                           PointBlankApplication application = PointBlankApplication.getInstance();
                                           String text = application.getString(R.string.successfully_shared);
                                           Utilities.showToastAtTop(application, text, Toast.LENGTH_LONG);
                                       }
                                   }
                               });

                // This runs right after subscribing, not on completion, so the views show the
                // question's state at that moment.
                refreshAllActionViews();
            }
        };

        FeedActionsUtil.createShareDialog(context, question, listener).show();
    }

    private void refreshShareView()
    {
        shareCountTV.setText(context.getString(R.string.NUMBER_shares, question.getShareCount()));
        shareIcn.setSelected(question.isShared());
    }

    @OnClick(R.id.overflow_iv)
    void overflowClicked()
    {
        int overflowMenuID;
        // The user's own question gets the overflow_my_question menu; both menus are handled by
        // menuItemListener.
        if(Utilities.isMe(question.getDefaultAsker()))
        {
            overflowMenuID = R.menu.overflow_my_question;
        }
        else
        {
            overflowMenuID = R.menu.overflow_question;
        }

        PopupMenu popup = new PopupMenu(context, overflow);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(menuItemListener);
        Menu menu = popup.getMenu();
        inflater.inflate(overflowMenuID, menu);
        popup.show();
    }

    @OnClick(R.id.feed_like_container)
    void toggleLikeQuestion()
    {
        // Flips the flag locally first, then sends the request matching the new state without
        // waiting for it; DefaultSubscriber receives any result.
        question.setHasUpvoted(!question.hasUpvoted());
        if(question.hasUpvoted())
        {
            ReactiveAPIService.getInstance().upvoteQuestion(question).subscribe(new DefaultSubscriber<EmptyClass>());
        }
        else
        {
            ReactiveAPIService.getInstance().unvoteQuestion(question).subscribe(new DefaultSubscriber<EmptyClass>());
        }

        // Votes are stored as a string and adjusted only when they parse: "12" becomes "13" on
        // upvote or "11" on removal. Unparseable votes stay as they are, though the flag has
        // already flipped.
        try
        {
            int count = Integer.parseInt(question.getVotes());
            if(question.hasUpvoted())
            {
                count++;
            }
            else
            {
                count--;
            }
            question.setVotes(String.valueOf(count));
        }catch (NumberFormatException e){}

        refreshAllActionViews();
    }

    private void refreshLikeView()
    {
        FeedActionsUtil.setLikesCount(likeCountTV, question.getVotes());
        likeIcn.setSelected(question.hasUpvoted());
    }

    /**
     * When FeedActionsUtil leaves all three count views GONE, feedSpace is shown in their place.
     */
    private void refreshSocialContainer()
    {
        String responseCount = question.getAnsweredCountString();
        String likeCount = question.getVotes();
        String shareCount = question.getShareCount();

        FeedActionsUtil.setSharesCount(shareCountTV, shareCount);
        FeedActionsUtil.setLikesCount(likeCountTV, likeCount);
        FeedActionsUtil.setAnswersCount(responseCountTV, responseCount);

        boolean justHashtags = responseCountTV.getVisibility()==View.GONE &&
                likeCountTV.getVisibility()==View.GONE &&
                shareCountTV.getVisibility()==View.GONE;

        feedSpace.setVisibility(justHashtags ? View.VISIBLE : View.GONE);
    }

    /**
     * Delete sends the request, posts the event and notifies the callback at once, without waiting
     * for the server. Report posts a sticky event, so a subscriber registered later still receives
     * it.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            switch (menuItem.getItemId())
            {
                case R.id.menu_delete:
                {
                    ReactiveAPIService.getInstance()
                            .deleteQuestion(question)
                            .subscribe(new DefaultSubscriber<EmptyClass>());

                    EventBus.getDefault().post(new ActionQuestionDeleted(question));
                    if(callback!=null)
                    {
                        callback.onDeleted(question);
                    }

                    return true;
                }

                case R.id.menu_report_question:
                {
                    EventBus.getDefault().postSticky(new ActionQuestionReported(question));
                    return true;
                }
            }

            // Returning false for any other id leaves the item unhandled here.
            return false;
        }
    };

    /**
     * One listener serves every bind, because it reads the current question at click time.
     */
    View.OnClickListener profileOCL = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(question.getDefaultAsker() != null)
            {
                ProfileActivity.launchProfileActivity(context, question.getDefaultAsker().getUsername());
            }
        }
    };

    /**
     * Runs in order: like, share, then social container, which sets the like count again along
     * with the other counts.
     */
    private void refreshAllActionViews()
    {
        refreshLikeView();
        refreshShareView();
        refreshSocialContainer();
    }

    /**
     * Lets the holder's owner react after a question is deleted from the overflow menu.
     */
    public static interface DeleteCallback
    {
        void onDeleted(IQuestion question);
    }
}
