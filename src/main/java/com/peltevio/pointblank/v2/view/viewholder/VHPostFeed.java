/*
 * Shows one post in a feed list. It fills a header naming the answerer or the feed context, the
 * question with optional media and topics, the answer text and media, and a bar of reply, like and
 * share counts. bind stores the post, context and delete callback in fields before filling the
 * views. Every click handler and menu action later reads those fields, so it acts on whichever
 * post was bound last. Likes change the post object in place and redraw the bar at once. Shares
 * first pass through a confirmation dialog and redraw when the request answers, and most overflow
 * menu choices are posted as EventBus events.
 */
package com.peltevio.pointblank.v2.view.viewholder;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.event.action.ActionAnswerPostClicked;
import com.peltevio.pointblank.event.action.ActionAskAgainClicked;
import com.peltevio.pointblank.event.action.ActionExternalShareClicked;
import com.peltevio.pointblank.event.action.ActionMoreAnswersClicked;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.event.action.ActionPostReported;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.FeedEltHeader;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class VHPostFeed extends RecyclerView.ViewHolder {

    /**
     * Called once a delete started from the overflow menu completes, after the sticky
     * ActionPostDeleted event has been posted. It may be null, in which case only the event is
     * posted.
     */
    public interface DeleteCallback {
        void onPostDeleted(IPost post);
    }

    /**
     * Marked nullable because the binder looks this view up as optional, leaving it null when the
     * layout has no shared header.
     */
    @Bind(R.id.shared_tv)
    @Nullable
    public TextView sharedText;

    /**
     * Set by bind and read at click time by the listeners, menu actions and refresh methods. The
     * delete path is the only one that copies it first.
     */
    private IPost post;

    @Bind(R.id.question_tv)
    TextView questionTV;

    @Bind(R.id.answer_count_tv)
    TextView answersCountTV;

    @Bind(R.id.questionMedia)
    MediaView questionMedia;

    @Bind(R.id.question_thumbnail_container)
    View questionMediaContainer;

    @Bind(R.id.timestamp_tv)
    TextView tsTV;

    @Bind(R.id.answer_tv)
    TextView answerTV;

    @Bind(R.id.media_container)
    MediaView answerMedia;

    @Bind(R.id.topics_flowLayout)
    TopicFlowLayout topicsFlow;

    @Bind(R.id.feed_answers_count)
    TextView responseCountTV;

    @Bind(R.id.feed_likes_count)
    TextView likeCountTV;

    @Bind(R.id.feed_shares_count)
    TextView shareCountTV;

    @Bind(R.id.overflow_iv)
    ImageView overFlow;

    @Bind(R.id.feed_answer_button)
    TextView answerButton;

    @Bind(R.id.answer_container)
    View answerContainer;

    @Bind(R.id.header_tv)
    TextView headerText;

    @Bind(R.id.shared_container)
    @Nullable
    public RelativeLayout sharedContainer;

    @Bind(R.id.header_profile_photo)
    ProfilePhotoView headerPhoto;

    @Bind(R.id.question_container)
    View questionContainer;

    @Bind(R.id.feed_like_container)
    View likeIcn;

    @Bind(R.id.feed_share_container)
    View shareIcn;

    @Bind(R.id.feed_space)
    View feedSpace;

    /**
     * Context from the latest bind, used for launching screens, reading strings and building
     * popups.
     */
    private Context context;

    /**
     * Opens the answerer's profile by username, read from the bound post when clicked.
     */
    private View.OnClickListener profileOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUsername());
        }
    };

    /**
     * Replaced on every bind. The delete path copies it when the menu item is chosen.
     */
    private DeleteCallback deleteCallback;

    /**
     * Known item ids return true to mark the click consumed, and any other id returns false. Most
     * items only post an event carrying the current post.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_answer:
                    EventBus.getDefault().post(new ActionAnswerPostClicked(post));
                    return true;
                case R.id.menu_ask_again:
                    EventBus.getDefault().post(new ActionAskAgainClicked(post));
                    return true;
                case R.id.menu_share:
                    EventBus.getDefault().post(new ActionExternalShareClicked(post));
                    return true;
                case R.id.menu_report:
                    EventBus.getDefault().post(new ActionPostReported(post));
                    return true;
                case R.id.menu_delete:
                    // The request runs on a background scheduler and its result is delivered on
                    // the main thread. The event and callback below follow only once it completes.
                    final IPost deletedPost = post;
                    // Taking copies when the item is chosen keeps the completion tied to this post
                    // and callback, even if the holder is rebound to another post while the
                    // request is pending.
                    final DeleteCallback delCallback = deleteCallback;
                    // The user segment of the delete request is the literal "me", and the post id
                    // is sent as its decimal string.
                    ReactiveAPIService.getInstance().deletePost("me", String.valueOf(post.getPostID())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber() {
                        @Override
                        public void onCompleted() {
                            EventBus.getDefault().postSticky(new ActionPostDeleted(deletedPost));
                            if(delCallback != null){
                                delCallback.onPostDeleted(deletedPost);
                            }
                        }
                    });
                    return true;
                case R.id.menu_more_answers:
                    EventBus.getDefault().post(new ActionMoreAnswersClicked(post));
                    return true;
                case R.id.menu_unshare:
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * The final listener on the header photo. It opens the profile by user id and does nothing
     * when the post has no answerer.
     */
    View.OnClickListener headerPhotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(post.getAnswerer() != null){
                ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUserID());
            }
        }
    };

    /**
     * ButterKnife.bind runs VHPostFeed$$ViewBinder, so every required view field is set before the
     * constructor returns, or binding throws.
     */
    public VHPostFeed(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Stores the post, context and callback before any view work, because the click handlers read
     * these fields later. A null post is reported and only hides the answer and question
     * containers; everything else is skipped.
     */
    public void bind(final Context context, final IPost post, FeedEltHeader header, FeedEltContext feedEltContext,
                     DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        this.post = post;
        this.context = context;
        if (post == null) {
            Timber.e(new Throwable("ALEX POST NULL"));
            answerContainer.setVisibility(View.GONE);
            questionContainer.setVisibility(View.GONE);
        } else {
            answerContainer.setVisibility(View.VISIBLE);
            if (feedEltContext != null) {
                // With a feed context, the header text comes from that context, with its hashtags,
                // mentions and links set up. The photo is set here only for a non-anonymous
                // answerer.
                Utilities.setupHashTagsAndMentions(context, headerText, feedEltContext.getText(), feedEltContext.getLinks(), null);
                if (post.getAnswerer() != null) {
                    if(!post.getAnswerer().isAnon()){
                        this.headerPhoto.setProfile(post.getAnswerer());
                        this.headerPhoto.setOnClickListener(profileOCL);
                    }
                }
            } else {
                // Without a context, the header shows the answerer's display name, or the
                // anonymous-user string when there is no answerer.
                if (post.getAnswerer() != null) {
                    headerText.setText(post.getAnswerer().getDisplayName());
                    headerPhoto.setProfile(post.getAnswerer());
                    headerPhoto.setOnClickListener(profileOCL);

                } else {
                    headerPhoto.setProfile(null);
                    headerPhoto.setOnClickListener(null);
                    headerText.setText(context.getString(R.string.anonymous_user));
                }
            }
            // Runs after both header branches and replaces the photo and listener they set. The
            // final listener is headerPhotoOnClickListener, except for an anonymous answerer with
            // a feed context, whose photo and listener are cleared.
            if (feedEltContext != null && post.getAnswerer() != null && post.getAnswerer().isAnon()) {
                headerPhoto.setProfile(null);
                headerPhoto.setOnClickListener(null);
            } else {
                headerPhoto.setProfile(post.getAnswerer());
                headerPhoto.setOnClickListener(headerPhotoOnClickListener);
            }
            tsTV.setText(Utilities.getTimeAgoDate(context, post.getCreatedAt()));
            if(post.getAnswer() != null && !post.getAnswer().isEmpty()){
                answerTV.setVisibility(View.VISIBLE);
                // The line cap comes from ExperimentManager, so how much of the answer shows
                // depends on that setting.
                answerTV.setMaxLines(ExperimentManager.getInstance().lineLimitFeedDisplay());
                Utilities.setupHashTagsAndMentions(context, answerTV, post.getAnswer(), post.getAnswerLinks(), null);
            }else{
                answerTV.setVisibility(View.GONE);
            }
            // A question that is null or equals the empty string hides the whole question block,
            // its media and topics included.
            if (post.getQuestion() != null  && !"".equals(post.getQuestion())) {
                questionContainer.setVisibility(View.VISIBLE);
                if(post.getQuestionMedia() != null){
                    // With question media the text keeps at least three lines and the thumbnail is
                    // shown. Without media one line is enough and the thumbnail container is
                    // hidden.
                    questionTV.setMinLines(3);
                    questionMediaContainer.setVisibility(View.VISIBLE);
                    questionMedia.bindMedia(post.getQuestionMedia(), post.isQuestionExplicit(),false);
                }else{
                    questionTV.setMinLines(1);
                    questionMediaContainer.setVisibility(View.GONE);
                }
                // REGULAR and USER questions hide the answer count. questionClicked uses the same
                // type test and opens the answers list only for the other types.
                if (post.getQuestionType() == IQuestion.Type.REGULAR || post.getQuestionType() == IQuestion.Type.USER) {
                    answersCountTV.setVisibility(View.GONE);
                } else {
                    answersCountTV.setVisibility(View.VISIBLE);
                    FeedActionsUtil.setAnswersCount(answersCountTV, post.getAnsweredCountString());
                }
                Utilities.setupHashTagsAndMentions(context, questionTV, post.getQuestion(), post.getQuestionLinks(), null);
                topicsFlow.bind(post.getQuestionTopics(), post);
            } else {
                questionContainer.setVisibility(View.GONE);
            }
            answerButton.setText(R.string.comment_verb);
            // Enlarge the overflow icon's touch area through its parent
            final View parent = (View) overFlow.getParent();
            // Posting the work defers it until after layout, when the icon's hit rect is valid.
            // Each bind installs a new delegate on the parent, replacing the previous one.
            parent.post( new Runnable() {
                public void run() {
                    Rect r = new Rect();
                    overFlow.getHitRect(r);
                    // The value is in raw pixels and is not scaled by density. For a hit rect of
                    // (100, 20, 148, 68) in the parent's coordinates, the delegate area becomes
                    // (36, -44, 212, 132).
                    int extraPadding = 64;
                    r.top -= extraPadding;
                    r.left -= extraPadding;
                    r.right += extraPadding;
                    r.bottom += extraPadding;
                    parent.setTouchDelegate( new TouchDelegate( r , overFlow));
                }
            });

            answerMedia.bindMedia(post.getPostMedia(),post.isPostExplicit(),false);
            // Sharing is disabled only when the answerer is the current user. The same isMe test
            // picks the own-post overflow menu.
            shareIcn.setEnabled(!(post.getAnswerer() != null && Utilities.isMe(post.getAnswerer())));
            // The action bar is drawn from the post's current flags and counts. The shared header
            // comes last.
            refreshAllActionViews();
            setupSharedHeader(header);
        }
    }

    @OnClick(R.id.feed_shares_count)
    void onSharesCountClick() {
        FeedActionsUtil.openSharersView(context, post);
    }

    @OnClick(R.id.feed_likes_count)
    void onLikesCountClick() {
        FeedActionsUtil.openLikersView(context, post);
    }

    @OnClick(R.id.question_container)
    void questionClicked() {
        // Analytics is sent on every tap, including question types that then open nothing.
        AnalyticsMap.sendQuestionTapped(post);
        if (post.getQuestionType() != IQuestion.Type.REGULAR && post.getQuestionType() != IQuestion.Type.USER) {
            context.startActivity(AnswersListActivity.getLaunchIntent(context, post, false,false));
        }
    }

    @OnClick(R.id.answer_container)
    void answerClicked() {
        context.startActivity(AnswersListActivity.getLaunchIntent(context, post, false));
    }

    @OnClick(R.id.overflow_iv)
    void overflowClicked() {
        int overflowMenuID;
        // A post whose answerer is the current user gets the own-post menu. A null answerer counts
        // as someone else's post.
        if(post.getAnswerer() != null && Utilities.isMe(post.getAnswerer())) {
            overflowMenuID = R.menu.overflow_new_my_post;
        } else {
            overflowMenuID = R.menu.overflow_new_post;
        }
        PopupMenu popup = new PopupMenu(context, overFlow);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(menuItemListener);
        Menu menu = popup.getMenu();
        inflater.inflate(overflowMenuID, menu);
        popup.show();
    }

    @OnClick(R.id.feed_answer_container)
    void onAnswerClick() {
        // Opens the same answers screen as answerClicked and commentClicked, but this is the only
        // handler that passes true as the third argument.
        context.startActivity(AnswersListActivity.getLaunchIntent(context, post, true));
    }

    @OnClick(R.id.feed_answers_count)
    void commentClicked(){
        context.startActivity(AnswersListActivity.getLaunchIntent(context, post, false));
    }

    @OnClick(R.id.feed_share_container)
    void toggleShareAnswer(View v) {
        DialogInterface.OnClickListener listener;
        listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Runs only when the dialog's button is pressed. No scheduler is set here, so the
                // threading of the share request is whatever doPostShareAction returns.
                FeedActionsUtil.doPostShareAction(post, ReactiveAPIService.getInstance())
                .subscribe(new DefaultSubscriber<IPost>() {
                    @Override
                    public void onNext(IPost post) {
                        // The emitted post shadows the field. The toast checks the returned
                        // object, while refreshAllActionViews reads the holder's post field.
                        if(post.isShared()) {
                            PointBlankApplication appContext = PointBlankApplication.getInstance();
                            String message = appContext.getString(R.string.successfully_shared);
                            Utilities.showToastAtTop(appContext, message, 1);
                        }
                        refreshAllActionViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the bar is still redrawn from the post field, so it shows
                        // whatever state that object holds.
                        refreshAllActionViews();
                    }
                });
            }
        };
        FeedActionsUtil.createShareDialog(context, post, listener).show();
    }

    @OnClick(R.id.feed_like_container)
    void toggleLikeAnswer() {
        // The flag flips before any request, so the icon and count change at once without waiting
        // for a reply. The request sent, like or unlike, follows the new flag.
        post.setIsLiked(!post.getIsLiked());
        if(post.getIsLiked()) {
            ReactiveAPIService.getInstance().likePost(post, "DEFAULT", null);
        } else {
            ReactiveAPIService.getInstance().unlikePost(post, "DEFAULT", null);
        }

        // The count is a display string. Liking replaces it with Utilities' incremented form and
        // unliking with the decremented form, both computed from the stored string.
        String count;
        if (post.getIsLiked()) {
            count = Utilities.getIncrementedDisplayString(post.getLikeCount());
        } else {
            count = Utilities.getDecrementedDisplayString(post.getLikeCount());
        }
        post.setLikeCount(count);
        refreshAllActionViews();
    }

    /**
     * Redraws the like state, the three counts with the spacer, and the share state, all from the
     * post field. It is called at the end of bind and after each like or share change.
     */
    private void refreshAllActionViews() {
        refreshLikeView();
        refreshSocialContainer();
        refreshShareView();
    }

    private void refreshLikeView() {
        // The icon's selected state mirrors the post's like flag.
        if (post.getIsLiked()) {
            likeIcn.setSelected(true);
        } else {
            likeIcn.setSelected(false);
        }
    }

    private void refreshShareView() {
        shareIcn.setSelected(post.isShared());
    }


    /**
     * The FeedActionsUtil setters decide each count view's text and visibility. The spacer below
     * reads the visibilities they left.
     */
    private void refreshSocialContainer() {
        String responseCount = post.getReplyCount();
        String likeCount = post.getLikeCount();
        String shareCount = post.getShareCount();

        FeedActionsUtil.setCommentCount(responseCountTV, responseCount);
        FeedActionsUtil.setLikesCount(likeCountTV, likeCount);
        FeedActionsUtil
                .setSharesCount(shareCountTV, shareCount);

        // The spacer shows only when all three counts are hidden. A single visible count, for
        // example only likes, hides it.
        feedSpace.setVisibility(
                responseCountTV.getVisibility() == View.GONE
                        && likeCountTV.getVisibility() == View.GONE
                        && shareCountTV.getVisibility() == View.GONE
                ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Uses the first source that applies: a header with at least one link, then the post's share
     * object. When neither applies, the container is hidden.
     */
    private void setupSharedHeader(FeedEltHeader header) {
        if (sharedContainer == null || sharedText == null) {
            return;
        }

        if (header != null && header.getLinks() != null && header.getLinks().size() > 0) {
            sharedContainer.setVisibility(View.VISIBLE);
            // Two spaces separate the header text from its short relative time.
            String text = header.getText() + "  " + Utilities.getShortTimeAgoDate(context,
                    header.getCreatedAt());
            Utilities.setupLinks(context, sharedText, text, header.getTextColor(), header.getLinks());
        } else if (post.getShareObj() != null) {
            sharedContainer.setVisibility(View.VISIBLE);
            // The sharer's display name fills the NAME_shared_a_post format string, followed by
            // two spaces and the short time since the share was created.
            sharedText.setText(context.getString(R.string.NAME_shared_a_post, post.getSharer().getDisplayName()) + "  " + Utilities.getShortTimeAgoDate(context,
                    post.getShareObj().getCreated_at()));
        } else {
            sharedContainer.setVisibility(View.GONE);
        }
    }
}
