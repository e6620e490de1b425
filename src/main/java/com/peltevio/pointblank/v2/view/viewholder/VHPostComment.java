/*
 * Shows one comment post as a RecyclerView row, with author header, time, text, media and like,
 * comment and share counts, and turns taps on it into actions. The constructor binds the views and
 * widens the overflow button's touch area. bind then stores the post, context and presenter that
 * every click handler reads, so it has to run before any tap is handled and again whenever the
 * holder is reused. Like and share taps change the post and then redraw the counts through
 * refreshAllActionViews. Most other taps post EventBus events or call the optional presenter,
 * while delete goes through the API first.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.event.action.ActionAnswerPostClicked;
import com.peltevio.pointblank.event.action.ActionAskAgainClicked;
import com.peltevio.pointblank.event.action.ActionExternalShareClicked;
import com.peltevio.pointblank.event.action.ActionMoreAnswersClicked;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.event.action.ActionPostReported;
import com.peltevio.pointblank.event.action.ActionReplyClicked;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.FeedOptionsBar;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VHPostComment extends RecyclerView.ViewHolder {

    /**
     * Callbacks to the hosting screen. A holder may be bound with a null presenter, and each call
     * site checks for it.
     */
    public interface PostCommentPresenter {
        void onCommentClick(IPost post);
        void onPostDeleted(IPost post);
    }

    @Bind(R.id.timeText)
    TextView tsTV;

    @Bind(R.id.answer_tv)
    TextView answerTV;

    @Bind(R.id.media_container)
    MediaView answerMedia;

    @Bind(R.id.feed_answers_count)
    TextView responseCountTV;

    @Bind(R.id.feed_likes_count)
    TextView likeCountTV;

    @Bind(R.id.feed_shares_count)
    TextView shareCountTV;

    @Bind(R.id.overflow_btn)
    ImageView overFlow;

    @Bind(R.id.feed_share_container)
    View shareIcn;

    @Bind(R.id.feed_answer_container)
    View answerIcn;

    @Bind(R.id.userText)
    TextView headerText;

    @Bind(R.id.profileImage)
    ProfilePhotoView headerPhoto;

    @Bind(R.id.feed_like_container)
    View likeIcn;

    @Bind(R.id.feed_options_bar)
    FeedOptionsBar feedOptionsBar;

    /**
     * post, context and postCommentPresenter are null until bind sets them, and they are replaced
     * on each rebind.
     */
    private IPost post;
    private Context context;
    private PostCommentPresenter postCommentPresenter;

    public VHPostComment(View itemView) {
        super(itemView);

        // Fills the @Bind fields, so it must come before the first use of feedOptionsBar and
        // overFlow just below.
        ButterKnife.bind(this, itemView);

        feedOptionsBar.setAnswerButtonText(R.string.comment_verb);

        // The touch delegate has to be installed on the button's parent. The work is posted so it
        // runs after layout, when getHitRect returns the button's real bounds rather than an empty
        // rect.
        final View parent = (View) overFlow.getParent();
        // Expand the overflow button's touch area
        parent.post(new Runnable() {
            public void run() {
                Rect delegateArea = new Rect();
                overFlow.getHitRect(delegateArea);
                // The rect grows by 64 pixels on each side, not dp. A hit rect with left 100 and
                // right 148 becomes 36 to 212, so taps up to 64 px outside the button reach it
                // through the parent.
                final int extraPadding = 64;
                delegateArea.top -= extraPadding;
                delegateArea.left -= extraPadding;
                delegateArea.right += extraPadding;
                delegateArea.bottom += extraPadding;

                parent.setTouchDelegate(new TouchDelegate(delegateArea, overFlow));
            }
        });
        // The listener reads post and context at tap time, so after recycling it follows whatever
        // post was bound last. It does nothing when the post has no answerer.
        postClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.getAnswerer() != null) {
                    ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUserID());
                }
            }
        };
    }

    public void bind(Context context, IPost post, FeedEltContext feedEltContext, PostCommentPresenter postCommentPresenter) {
        this.postCommentPresenter = postCommentPresenter;
        this.post = post;
        this.context = context;

        feedOptionsBar.setAnswerButtonText(R.string.comment_verb);

        headerPhoto.setOnClickListener(postClickListener);
        headerPhoto.setProfile(post.getAnswerer());
        headerText.setOnClickListener(postClickListener);
        headerText.setText(post.getAnswerer().getDisplayName());

        tsTV.setText(Utilities.getTimeAgoDate(context, post.getCreatedAt()));
        // Empty or null answer text hides the text view with GONE so it takes no space. Otherwise
        // the line limit is read from ExperimentManager on each bind.
        if (TextUtils.isEmpty(post.getAnswer())) {
            answerTV.setVisibility(View.GONE);
        } else {
            answerTV.setVisibility(View.VISIBLE);
            answerTV.setMaxLines(ExperimentManager.getInstance().lineLimitFeedDisplay());
            Utilities.setupHashTagsAndMentions(context, answerTV, post.getAnswer(), post.getAnswerLinks(), null);
        }
        // A post with a parent gets no share control; top-level posts show it.
        if (post.getParent() != null) {
            shareIcn.setVisibility(View.GONE);
        } else {
            shareIcn.setVisibility(View.VISIBLE);
        }
        // Without a post ID, the row and the like and comment controls are disabled. Share also
        // needs the answerer to be absent or someone other than the current user; for example, an
        // own post with an ID keeps like enabled but has share disabled.
        final boolean validId = post.getPostID() != null;
        itemView.setClickable(validId);
        likeIcn.setEnabled(validId);
        answerIcn.setEnabled(validId);
        shareIcn.setEnabled(validId && (post.getAnswerer() == null || !Utilities.isMe(post.getAnswerer())));
        answerMedia.bindMedia(post.getPostMedia(), post.isPostExplicit());
        refreshAllActionViews();
    }

    @OnClick(R.id.overflow_btn)
    void overflowClicked() {
        // Posts whose answerer is the current user get overflow_new_my_post. All others, including
        // posts with no answerer, get overflow_new_post.
        final int overflowMenuID = post.getAnswerer() != null && Utilities.isMe(post.getAnswerer()) ? R.menu.overflow_new_my_post : R.menu.overflow_new_post;
        // The touch delegate is rebuilt on each tap from the button's current bounds, replacing
        // the one the constructor installed.
        final View parent = (View) overFlow.getParent();
        // Expand the overflow button's touch area
        parent.post(new Runnable() {
            public void run() {
                Rect delegateArea = new Rect();
                overFlow.getHitRect(delegateArea);
                final int extraPadding = 64;
                delegateArea.top -= extraPadding;
                delegateArea.left -= extraPadding;
                delegateArea.right += extraPadding;
                delegateArea.bottom += extraPadding;

                parent.setTouchDelegate(new TouchDelegate(delegateArea, overFlow));
            }
        });

        PopupMenu popup = new PopupMenu(context, overFlow);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(menuItemListener);
        Menu menu = popup.getMenu();
        inflater.inflate(overflowMenuID, menu);
        popup.show();
    }

    @OnClick(R.id.feed_shares_count)
    void onSharesCountClick() {
        FeedActionsUtil.openSharersView(context, post);
    }

    @OnClick(R.id.feed_likes_count)
    void onLikesCountClick() {
        FeedActionsUtil.openLikersView(context, post);
    }

    @OnClick(R.id.answer_container)
    void answerClicked() {
        // Tapping the answer body posts ActionReplyClicked with the text, media and time views
        // along with the post, while commentClicked sends the post alone.
        EventBus.getDefault().post(new ActionReplyClicked(post, answerTV, answerMedia, tsTV));
    }

    @OnClick(R.id.feed_answer_container)
    void onCommentClick() {
        // With no presenter, the tap is ignored.
        if (postCommentPresenter != null) {
            postCommentPresenter.onCommentClick(post);
        }
    }

    @OnClick(R.id.feed_answers_count)
    void commentClicked() {
        EventBus.getDefault().post(new ActionReplyClicked(post));
    }

    @OnClick(R.id.feed_like_container)
    void toggleLikeAnswer() {
        // The like is optimistic. isLiked is flipped first, the API call is chosen from the new
        // state, and the views are redrawn at once without waiting for a server reply.
        post.setIsLiked(!post.getIsLiked());
        if (post.getIsLiked()) {
            ReactiveAPIService.getInstance().likePost(post, "ANSWER", null);
        } else {
            ReactiveAPIService.getInstance().unlikePost(post, "ANSWER", null);
        }

        // The count is kept as a display string, so the Utilities helpers adjust it. For example,
        // when isLiked goes from false to true, the incremented string replaces the old one.
        String count = post.getIsLiked() ? Utilities.getIncrementedDisplayString(post.getLikeCount()) : Utilities.getDecrementedDisplayString(post.getLikeCount());

        post.setLikeCount(count);
        refreshAllActionViews();
    }

    @OnClick(R.id.feed_share_container)
    void toggleShare(){
        DialogInterface.OnClickListener positiveDialogListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Runs only after the user confirms the dialog. The toast appears only when the
                // returned post reports isShared, but the counts are redrawn either way.
                FeedActionsUtil.doPostShareAction(post, ReactiveAPIService.getInstance())
                        .subscribe(new DefaultSubscriber<IPost>() {
                            @Override
                            public void onNext(IPost post) {
                                // The onNext parameter shadows the field, so isShared is read from
                                // the returned post, while refreshAllActionViews still reads the
                                // field.
                                if (post.isShared()) {
                                    PointBlankApplication appContext = PointBlankApplication.getInstance();
                                    String message = appContext.getString(R.string.successfully_shared);
                                    Utilities.showToastAtTop(appContext, message, Toast.LENGTH_LONG);
                                }
                                refreshAllActionViews();

                            }
                        });
            }
        };

        FeedActionsUtil.createShareDialog(context, post, positiveDialogListener).show();
    }
    /**
     * Redraws from the post alone, so callers change the post first and call this afterwards.
     */
    private void refreshAllActionViews() {
        refreshLikeView();
        refreshSocialContainer();
    }

    private void refreshLikeView() {
        likeIcn.setSelected(post.getIsLiked());
        String likeCount = post.getLikeCount();
        FeedActionsUtil.setLikesCount(likeCountTV, likeCount);
    }

    private void refreshSocialContainer(){
        String responseCount = post.getReplyCount();
        FeedActionsUtil.setCommentCount(responseCountTV, responseCount);
        String shareCount = post.getShareCount();
        FeedActionsUtil.setSharesCount(shareCountTV, shareCount);

    }


    /**
     * Returns true for each listed menu id and false for any other, which leaves unknown items
     * unhandled.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_unshare:
                    break;
                case R.id.menu_report:
                    EventBus.getDefault().post(new ActionPostReported(post));
                    break;
                case R.id.menu_share:
                    EventBus.getDefault().post(new ActionExternalShareClicked(post));
                    break;
                case R.id.menu_ask_again:
                    EventBus.getDefault().post(new ActionAskAgainClicked(post));
                    break;
                case R.id.menu_delete:
                    // The events below fire only once the request completes.
                    final IPost deletedPost = post;
                    final PostCommentPresenter deletePresenter = postCommentPresenter;
                    // The request runs on the io scheduler and its callbacks on the main thread,
                    // so the event and presenter call below happen on the UI thread.
                    ReactiveAPIService.getInstance().deletePost("me", String.valueOf(post.getPostID()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultSubscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                // postSticky keeps the event so that subscribers registering later
                                // still receive it.
                                EventBus.getDefault().postSticky(new ActionPostDeleted(deletedPost));
                                if (deletePresenter != null) {
                                    deletePresenter.onPostDeleted(deletedPost);
                                }
                            }
                        });
                    break;
                case R.id.menu_more_answers:
                    EventBus.getDefault().post(new ActionMoreAnswersClicked(post));
                    break;
                case R.id.menu_answer:
                    EventBus.getDefault().post(new ActionAnswerPostClicked(post));
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Assigned in the constructor and reused by every bind for both header views.
     */
    View.OnClickListener postClickListener;
}
