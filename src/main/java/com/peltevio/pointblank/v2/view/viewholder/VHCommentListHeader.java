/*
 * Renders the header row above a comment list: the answer post, its optional question with media
 * and topics, the author header, and the like, share and comment counts, plus handlers for taps on
 * each. The constructor binds views and builds the popup-menu and post-click listeners; setupView
 * must then run with a non-null post before any click arrives, because the handlers read the post,
 * context and presenter fields it stores. Like and share taps update the post object, and
 * refreshAllActionViews then redraws selected states and counts from it. Menu actions go out as
 * EventBus events, while delete and comment taps also reach the optional CommentHeaderPresenter.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.FeedOptionsBar;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.TopicFlowLayout;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VHCommentListHeader extends RecyclerView.ViewHolder {
    /**
     * Callbacks to the owning screen; presenter may be null, and both call sites in this class
     * check for that before calling.
     */
    public interface CommentHeaderPresenter {
        void onPostDeleted(IPost post);
        void onCommentClick();
    }

    @Bind(R.id.question_container) View questionContainer;
    @Bind(R.id.question_tv) TextView questionTV;
    @Bind(R.id.answer_count_tv) TextView answersCountTV;
    @Bind(R.id.questionMedia) MediaView questionMedia;
    @Bind(R.id.question_thumbnail_container) View questionMediaContainer;
    @Bind(R.id.timestamp_tv) TextView tsTV;
    @Bind(R.id.answer_tv) TextView answerTV;
    @Bind(R.id.media_container) MediaView answerMedia;
    @Bind(R.id.topics_flowLayout) TopicFlowLayout topicsFlow;
    @Bind(R.id.comment_divider) View commentDivider;
    @Bind(R.id.header_comment_count_tv) TextView commentCount;
    @Bind(R.id.feed_like_container) View likeIcn;
    @Bind(R.id.feed_likes_count) TextView likeCountTV;
    @Bind(R.id.feed_share_container) View shareIcn;
    @Bind(R.id.feed_shares_count) TextView shareCountTV;
    @Bind(R.id.feed_answers_count) TextView responseCountTV;
    @Bind(R.id.feed_options_bar) FeedOptionsBar feedOptionsBar;
    @Bind(R.id.header_tv) TextView headerText;
    @Bind(R.id.header_profile_photo) ProfilePhotoView headerPhoto;

    /**
     * Set on every setupView call and read by the click handlers; before the first setupView they
     * are null, so a handler that reads post would throw.
     */
    private CommentHeaderPresenter presenter;
    private IPost post;
    private Context context;

    public VHCommentListHeader(View itemView) {
        super(itemView);
        // Fills the @Bind fields and wires the @OnClick methods; it must run before feedOptionsBar
        // is used on the next line.
        ButterKnife.bind(this, itemView);

        feedOptionsBar.setAnswerButtonText(R.string.comment_verb);
        // Delete waits for the request: the sticky event and presenter callback fire only once it
        // completes.
        menuItemListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        // Copies taken at tap time, so if this holder is rebound to another post
                        // before the request finishes, the event and callback still name the post
                        // that was deleted.
                        final IPost deletedPost = post;
                        final CommentHeaderPresenter deletePresenter = presenter;
                        // The request runs on the io scheduler and is observed on the main thread,
                        // so the presenter callback may touch views; only onCompleted is
                        // overridden, leaving errors to DefaultSubscriber.
                        ReactiveAPIService.getInstance()
                                .deletePost("me", String.valueOf(post.getPostID()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new DefaultSubscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                        EventBus.getDefault().postSticky(new ActionPostDeleted(deletedPost));
                                        if (deletePresenter != null) {
                                            deletePresenter.onPostDeleted(deletedPost);
                                        }
                                    }
                                });
                        break;
                    case R.id.menu_unshare:
                        break;
                    // Report, share, ask-again, answer and more-answers only post a non-sticky
                    // event carrying the current post; the event's handler does the work.
                    case R.id.menu_report:
                        EventBus.getDefault().post(new ActionPostReported(post));
                        break;
                    case R.id.menu_share:
                        EventBus.getDefault().post(new ActionExternalShareClicked(post));
                        break;
                    case R.id.menu_ask_again:
                        EventBus.getDefault().post(new ActionAskAgainClicked(post));
                        break;
                    case R.id.menu_answer:
                        EventBus.getDefault().post(new ActionAnswerPostClicked(post));
                        break;
                    case R.id.menu_more_answers:
                        EventBus.getDefault().post(new ActionMoreAnswersClicked(post));
                        break;
                    // Unknown ids return false so the click is reported as not handled; each
                    // listed case returns true.
                    default:
                        return false;
                }

                return true;
            }
        };

        // Opens the answerer's profile by user id; for a post with no answerer the tap does
        // nothing. setupView installs this on the header photo.
        postClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.getAnswerer() != null) {
                    ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUserID());
                }
            }
        };
    }

    /**
     * Binds one post into the row; context is kept for launching screens, and post1, when present,
     * supplies the header text and links in place of the answerer's name. The post must be
     * non-null since it is dereferenced throughout. Because holders are reused, each branch sets
     * visibility and listeners both ways so nothing from a previous post carries over.
     */
    public void setupView(Context context, IPost post, FeedEltContext post1, CommentHeaderPresenter presenter) {
        this.presenter = presenter;
        this.post = post;
        this.context = context;

        // With a feed context the header text is formatted context text and is not clickable;
        // without one it shows the answerer's display name and opens the profile, or is cleared
        // when there is no answerer.
        if(post1 != null) {
            headerText.setOnClickListener(null);
            Utilities.setupHashTagsAndMentions(context, headerText, post1.getText(), post1.getLinks(), null);
            if (post.getAnswerer() != null) {
                headerPhoto.setProfile(post.getAnswerer());
                headerPhoto.setOnClickListener(profileOCL);
            }
        } else {
            if (post.getAnswerer() != null) {
                headerText.setText(post.getAnswerer().getDisplayName());
                headerPhoto.setProfile(post.getAnswerer());
                headerPhoto.setOnClickListener(profileOCL);
                headerText.setOnClickListener(profileOCL);
            } else {
                headerText.setText(null);
                headerPhoto.setProfile(null);
                headerPhoto.setOnClickListener(null);
                headerText.setOnClickListener(null);
            }
        }

        // Runs after either branch, so the photo always ends up showing the answerer (or null)
        // with postClickListener, replacing any profileOCL set on the photo above; headerText
        // keeps the listener its branch gave it.
        headerPhoto.setProfile(post.getAnswerer());
        headerPhoto.setOnClickListener(postClickListener);

        tsTV.setText(Utilities.getTimeAgoDate(context, post.getCreatedAt()));

        // Answer text is shown only when non-null and non-empty; an empty string hides the view
        // instead of leaving a blank line.
        if(post.getAnswer() != null && !post.getAnswer().isEmpty()) {
            answerTV.setVisibility(View.VISIBLE);
            Utilities.setupHashTagsAndMentions(context, answerTV, post.getAnswer(), post.getAnswerLinks(), null);
        } else {
            answerTV.setVisibility(View.GONE);
        }

        // The question block appears only for a non-empty question, and its media container only
        // when question media exists.
        if(post.getQuestion() != null && !"".equals(post.getQuestion())) {
            questionContainer.setVisibility(View.VISIBLE);
            if(post.getQuestionMedia() != null) {
                questionMediaContainer.setVisibility(View.VISIBLE);
                questionMedia.bindMedia(post.getQuestionMedia(), post.isQuestionExplicit(), false);
            } else {
                questionMediaContainer.setVisibility(View.GONE);
            }

            // REGULAR and USER questions hide the answer count, matching questionClicked, which
            // opens the answers list only for the other types.
            if(post.getQuestionType() == IQuestion.Type.REGULAR || (post.getQuestionType() == IQuestion.Type.USER)) {
                answersCountTV.setVisibility(View.GONE);
            } else {
                answersCountTV.setVisibility(View.VISIBLE);
                String answerCount = post.getAnsweredCountString();
                FeedActionsUtil.setAnswersCount(answersCountTV, answerCount);
            }

            Utilities.setupHashTagsAndMentions(context, questionTV, post.getQuestion(), post.getQuestionLinks(), null);
            topicsFlow.bind(post.getQuestionTopics(), post);
        } else {
            questionContainer.setVisibility(View.GONE);
        }

        answerMedia.bindMedia(post.getPostMedia(), post.isPostExplicit());

        // A reply count of "0" hides the divider above the comments; any other value, such as "3",
        // shows it. refreshSocialContainer repeats this step when called at the end.
        String commentCountStr = post.getReplyCount();
        FeedActionsUtil.setCommentCount(this.commentCount, commentCountStr);
        if("0".equalsIgnoreCase(commentCountStr)) {
            commentDivider.setVisibility(View.GONE);
        } else {
            commentDivider.setVisibility(View.VISIBLE);
        }

        // Sharing is disabled only for the user's own posts: an answerer for whom isMe is true
        // disables the button, while a post with no answerer keeps it enabled.
        shareIcn.setEnabled(!(post.getAnswerer() != null && Utilities.isMe(post.getAnswerer())));

        // Draws like and share states and counts from the post; the same call follows each like
        // toggle and share result.
        refreshAllActionViews();
    }

    View.OnClickListener likeCountOCL, shareCountOCL;

    @OnClick(R.id.question_container)
    void questionClicked() {
        AnalyticsMap.sendQuestionTapped(post);
        // Only question types other than REGULAR and USER open AnswersListActivity; the analytics
        // tap is sent for every type.
        if(post.getQuestionType() != IQuestion.Type.REGULAR && post.getQuestionType() != IQuestion.Type.USER)  {
            context.startActivity(AnswersListActivity.getLaunchIntent(context, post, false, false));
        }
    }

    @OnClick(R.id.feed_answer_container)
    void onCommentClick() {
        if(presenter != null) {
            presenter.onCommentClick();
        }
    }

    /**
     * Toggles optimistically: flips the local liked flag, sends the matching like or unlike
     * request with a null callback, then adjusts the shown count without waiting for the server.
     * Example: tapping a liked post makes it unliked, sends unlikePost, and passes its count
     * string to getDecrementedDisplayString.
     */
    @OnClick(R.id.feed_like_container)
    void toggleLikeAnswer() {
        // The flag is flipped first, so both checks below read the new state.
        post.setIsLiked(!post.getIsLiked());
        if (post.getIsLiked()) //If we are now liking it
        {
            ReactiveAPIService.getInstance().likePost(post, "ANSWER", null);
        } else //Unliking it.
        {
            ReactiveAPIService.getInstance().unlikePost(post, "ANSWER", null);
        }
        String newLikeCount;
        //Update the likeCount in UI and post
        if (post.getIsLiked()) {
            newLikeCount = Utilities.getIncrementedDisplayString(post.getLikeCount());
        } else {
            newLikeCount = Utilities.getDecrementedDisplayString(post.getLikeCount());
        }

        // The adjusted count is stored back on the post, so refreshAllActionViews and any later
        // rebind of this post show it.
        post.setLikeCount(newLikeCount);
        refreshAllActionViews();
    }

    /**
     * The count labels open lists of likers and sharers, separate from the icons that toggle the
     * like or share.
     */
    @OnClick(R.id.feed_likes_count)
    void onLikesClick(View v) {
        FeedActionsUtil.openLikersView(context, post);
    }

    @OnClick(R.id.feed_shares_count)
    void onShareClick(View v) {
        FeedActionsUtil.openSharersView(context, post);
    }

    /**
     * Shows a confirmation dialog; the share request is sent only when a dialog button runs this
     * listener, and whichButton is not checked.
     */
    @OnClick(R.id.feed_share_container)
    void toggleShareAnswer() {
        DialogInterface.OnClickListener shareClickListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // doPostShareAction yields an observable of the post; onNext shows a
                        // success toast when the result is shared and redraws the action views
                        // either way.
                        FeedActionsUtil.doPostShareAction(post, ReactiveAPIService.getInstance())
                        .subscribe(new DefaultSubscriber<IPost>() {
                            @Override
                            public void onNext(IPost post) {
                                // This post is the onNext argument and shadows the field;
                                // refreshAllActionViews below reads the field.
                                if(post.isShared()) {
                                    // Uses the application instance for the string and toast
                                    // rather than the stored context.
                                    PointBlankApplication context = PointBlankApplication.getInstance();
                                    String successMsg = context.getString(R.string.successfully_shared);
                                    Utilities.showToastAtTop(context, successMsg, Toast.LENGTH_LONG);
                                }
                                refreshAllActionViews();
                            }
                        });
                    }
                };

        FeedActionsUtil.createShareDialog(context, post, shareClickListener).show();
    }

    /**
     * Opens the profile by username; unlike postClickListener it does not check for an answerer,
     * and setupView attaches it only when one is present.
     */
    private View.OnClickListener profileOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(ProfileActivity.getLaunchIntent(context, post.getAnswerer().getUsername()));
        }
    };

    View.OnClickListener postClickListener;

    /**
     * Each of the three reads the post and sets different views or properties, so their order does
     * not change the result.
     */
    private void refreshAllActionViews() {
        refreshLikeView();
        refreshSocialContainer();
        refreshShareView();
    }

    private void refreshLikeView() {
        likeIcn.setSelected(post.getIsLiked());
    }

    private void refreshShareView() {
        shareIcn.setSelected(post.isShared());
    }

    /**
     * Updates the like and share count labels and the comment count and divider from the post's
     * current strings.
     */
    private void refreshSocialContainer() {
        String likeCountStrn = post.getLikeCount();
        FeedActionsUtil.setLikesCount(this.likeCountTV, likeCountStrn);

        // A post with a parent hides the share container and leaves the share count label
        // untouched; a top-level post shows the container and its count.
        if(post.getParent() != null) {
            shareIcn.setVisibility(View.GONE);
        } else {
            shareIcn.setVisibility(View.VISIBLE);
            String shareCountStrn = post.getShareCount();
            FeedActionsUtil.setSharesCount(this.shareCountTV, shareCountStrn);
        }

        String commentCountStr = post.getReplyCount();
        FeedActionsUtil.setCommentCount(this.commentCount, commentCountStr);
        if("0".equalsIgnoreCase(commentCountStr)) {
            commentDivider.setVisibility(View.GONE);
        } else {
            commentDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigned in the constructor; handles taps on items of the post's popup menu.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener;


}
