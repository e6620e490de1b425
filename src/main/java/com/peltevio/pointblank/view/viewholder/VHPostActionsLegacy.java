/*
 * Drives the like, share, reply and overflow controls of one post row in a RecyclerView. The
 * constructor binds the views and builds the shared listeners once. setupView must then be called
 * for each post before any tap, because the handlers read the post and context it stores. Taps
 * change the visible counts and toggle states first; the matching request then goes out through
 * ReactiveAPIService, or an action event is posted on the EventBus for the screen to handle. Share
 * waits for a confirmation dialog before anything is sent. The protected on* methods are hooks a
 * subclass can override; the defaults send analytics or the like and unlike requests.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.event.action.ActionAnswerPostClicked;
import com.peltevio.pointblank.event.action.ActionAskAgainClicked;
import com.peltevio.pointblank.event.action.ActionExternalShareClicked;
import com.peltevio.pointblank.event.action.ActionMoreAnswersClicked;
import com.peltevio.pointblank.event.action.ActionPostReported;
import com.peltevio.pointblank.event.action.ActionReplyClicked;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class VHPostActionsLegacy extends RecyclerView.ViewHolder {

    /**
     * Post currently shown. setupView sets it and the listeners read it, so it is null until the
     * first successful setupView.
     */
    IPost post;

    @Bind(R.id.likes_tv)
    public TextView likeCount;

    @Bind(R.id.shares_tv)
    public TextView shareCount;

    @Nullable
    @Bind(R.id.reply_tv)
    public TextView replyCount;

    @Bind(R.id.icn_like)
    public ToggleButton likeIcn;

    @Bind(R.id.icn_share)
    public ToggleButton shareIcn;

    @Nullable
    @Bind(R.id.icn_reply)
    public ImageView replyIcn;

    @Nullable
    @Bind(R.id.overflow_iv)
    public ImageView overflowBtn;

    private View itemView;
    /**
     * Feed the row sits in: PROFILE enables the undo-share menu item, and REPLY turns reply taps
     * off.
     */
    FeedType mType;

    /**
     * Told when the post should leave the list. For undo share this happens right away; for delete
     * it happens only after the request completes.
     */
    public interface DeleteCallback {
        void onPostDeleted(IPost deletedPost);
    }

    /**
     * The default hooks only send analytics with the source label DEFAULT; a subclass can override
     * them to report a different source.
     */
    protected void onDelete(IPost post) {
        AnalyticsMap.sendPostDeleted(post, "DEFAULT", null);
    }

    protected void onMoreAnswers() {
    }

    protected void onAskAgain() {
    }

    protected void onShare(IPost post) {
        AnalyticsMap.sendShareTapped(post, "DEFAULT", null);
    }

    protected void onUnshare(IPost post) {
        AnalyticsMap.sendUndoShareTapped(post, "DEFAULT", null);
    }

    protected void onReport() {
    }

    protected void onMenuAnswer() {
    }

    /**
     * Unlike the analytics hooks, onLike and onUnLike carry the actual request. An override that
     * does not call super stops the server from being updated, while the icon and count still
     * change.
     */
    protected void onLike(IPost post) {
        ReactiveAPIService.getInstance().likePost(post, "DEFAULT", null);
    }

    protected void onUnLike(IPost post) {
        ReactiveAPIService.getInstance().unlikePost(post, "DEFAULT", null);
    }

    protected void onLikeCount() {

    }

    /**
     * Menu resource inflated into the overflow popup; it also decides where the undo-share item is
     * placed.
     */
    int mOverflowID;

    Context context;

    /**
     * These listeners are built once per holder and reused across rebinding. They read post,
     * context and mType from the fields at click time, so they act on whichever post was bound
     * last.
     */
    PopupMenu.OnMenuItemClickListener mMenuItemListener;

    DeleteCallback mDelCallback;

    View.OnClickListener mOverflowOCL;

    View.OnClickListener mShareCountOCL;

    View.OnClickListener mReplyClickOCL;

    /**
     * Views are bound before setupViewHolder so the fields exist; the listeners are attached to
     * views only later, in setupView.
     */
    public VHPostActionsLegacy(final View itemView) {
        super(itemView);
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);

        setupViewHolder();
    }

    private void setupViewHolder() {

        mMenuItemListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The post is removed through the callback before the unshare request is even
                    // sent; undoShare then shows the lowered count and sends the request.
                    case R.id.menu_unshare: {
                        if (mDelCallback != null) mDelCallback.onPostDeleted(post);
                        undoShare(post);
                        return true;
                    }
                    case R.id.menu_report: {
                        onReport();
                        EventBus.getDefault().post(new ActionPostReported(post));
                        return true;
                    }
                    case R.id.menu_share: {
                        EventBus.getDefault().post(new ActionExternalShareClicked(post));
                        return true;
                    }
                    case R.id.menu_ask_again: {
                        onAskAgain();
                        EventBus.getDefault().post(new ActionAskAgainClicked(post));
                        return true;
                    }
                    // The callback runs only once the delete request completes, so a failed
                    // delete leaves the post in the list.
                    case R.id.menu_delete: {
                        onDelete(post);
                        // Post and callback are copied into finals so that rebinding the holder to
                        // another post while the request runs does not change which post is
                        // reported as deleted.
                        final IPost deletedPost = post;
                        final DeleteCallback delCallback = mDelCallback;
                        ReactiveAPIService.getInstance()
                                .deletePost("me", String.valueOf(post.getPostID()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<EmptyClass>() {
                                    @Override
                                    public void onCompleted() {
                                        if (delCallback != null) delCallback.onPostDeleted(deletedPost);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e);
                                    }

                                    @Override
                                    public void onNext(EmptyClass deletionStatusWrapper) {
                                    }
                                });
                        return true;
                    }
                    case R.id.menu_more_answers: {
                        onMoreAnswers();
                        EventBus.getDefault().post(new ActionMoreAnswersClicked(post));
                        return true;
                    }
                    case R.id.menu_answer: {
                        onMenuAnswer();
                        EventBus.getDefault().post(new ActionAnswerPostClicked(post));
                        return true;
                    }
                    // Unknown item ids return false, so the popup treats the click as unhandled.
                    default:
                        return false;
                }
            }
        };

        mOverflowOCL = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(context, v);

                // Force the popup menu to show item icons via reflection
                try {
                    // If the popup has no mPopup field or its helper lacks setForceShowIcon, the
                    // exception is printed and the menu still opens, only without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();

                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch ( Exception e){
                    e.printStackTrace();
                }

                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(mMenuItemListener);

                Menu menu = popup.getMenu();

                // Undo share is offered only for the status and post menus, on the profile feed,
                // for a post already shared. It is added before inflating, and its order value
                // sets its place among the inflated items: 2 for the status menu, 5 for the post
                // menu.
                if ((R.menu.overflow_status == mOverflowID || R.menu.overflow_post == mOverflowID) && post.isShared() && FeedType.PROFILE.equals(mType)) {
                    int position = 0;
                    if (R.menu.overflow_status == mOverflowID) position = 2;
                    else position = 5;
                    menu.add(0, R.id.menu_unshare, position, context.getString(R.string.undo_share)).setIcon(context.getResources().getDrawable(R.drawable.selector_overflow_delete));
                }

                inflater.inflate(mOverflowID, menu);
                popup.show();
            }
        };

        mShareCountOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share count is a string, so only the exact text "0" blocks the tap; a post
                // without an answerer or an id is also ignored. The user list opens with launch
                // type 2 and the answerer and post ids.
                if (!"0".equals(post.getShareCount()) && post.getAnswerer() != null
                        && post.getPostID() != null) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.SHARE, "Share count clicked");
                    context.startActivity(UserListActivity.getLaunchIntent(context,
                            2, post.getAnswerer().getUserID(),
                            post.getPostID()));
                }
            }
        };

        mReplyClickOCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ActionReplyClicked(post));
            }
        };
    }

    @OnClick(R.id.likes_tv)
    void likeCountClicked() {
        onLikeCount();
        // Counts that do not parse fall back to 0. For example "abc" opens nothing, while "5"
        // opens the user list with launch type 3 for the answerer and post.
        int likes;
        try {
            likes = Integer.parseInt(post.getLikeCount());
        } catch (NumberFormatException except) {
            likes = 0;
        }

        if (likes <= 0 || post.getAnswerer() == null || post.getPostID() == null) return;

        context.startActivity(UserListActivity.getLaunchIntent(context, 3,
                post.getAnswerer().getUserID(), post.getPostID()));
    }

    @OnClick(R.id.icn_share)
    void shareIcnClicked() {
        // Own posts cannot be shared. resetPostState undoes the checked state the toggle button
        // already flipped on its own when tapped.
        if (post.getAnswerer() != null && Utilities.isMe(post.getAnswerer())) {
            Utilities.showToastAtTop(context, context.getString(R.string.you_cannot_share_your_own_post), Toast.LENGTH_SHORT);
            resetPostState(post);
        } else {
            // The button text and the message follow the current state: an unshared post is
            // offered share, and a shared one is offered undo share after a confirmation.
            int text = R.string.share;
            if (post.isShared()) text = R.string.undo_share;
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setMessage(post.isShared() ? context.getString(R.string.are_you_sure) : context.getString(R.string.share_post))
                    .setPositiveButton(text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (!post.isShared()) {
                                onShare(post);
                                // The count text goes up before the request, so "7" shows "8" at
                                // once. On failure onError restores the text from the post's
                                // stored count, which only onNext changes.
                                updateShareCount(post, 1);
                                ReactiveAPIService.getInstance().sharePost(post)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new DefaultSubscriber<Post>() {
                                            @Override
                                            public void onCompleted() {
                                                shareIcn.setChecked(true);
                                                Utilities.showToastAtTop(context, context.getString(R.string.shared), Toast.LENGTH_SHORT);
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                super.onError(error);
                                                resetPostState(post);
                                                shareCount.setText(post.getShareCount());
                                            }

                                            @Override
                                            public void onNext(Post updatedPost) {
                                                // The model changes only when the server returns the
                                                // post as shared. The stored count string must be an
                                                // integer here, or parseInt throws.
                                                if (updatedPost != null && updatedPost.isShared()) {
                                                    post.setShared(true);
                                                    post.setShareCount(Integer.parseInt(post.getShareCount()) + 1);
                                                    post.setShareObj(updatedPost.getShareObj());
                                                }
                                            }
                                        });
                            } else {
                                // The undo path unchecks the icon at once and leaves the count
                                // change and the request to undoShare.
                                shareIcn.setChecked(false);
                                undoShare(post);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                // Cancel and dismissing the dialog both put the icon back to the
                                // model's state, since the tap already flipped it.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetPostState(post);
                                }
                            }
                    );

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetPostState(post);
                }
            });
            dialog.show();
        }
    }

    /**
     * Used by both the share icon and the overflow menu. The displayed count drops by one at once,
     * for example "3" shows "2". The post's shared flag, count and share object change only when
     * the delete completes, so the model keeps "3" until then.
     */
    private void undoShare(final IPost post) {
        onUnshare(post);
        updateShareCount(post, -1);
        ReactiveAPIService.getInstance().deleteShare(post)
                .subscribe(new DefaultSubscriber<EmptyClass>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        post.setShared(false);
                        post.setShareCount(Integer.parseInt(post.getShareCount()) - 1);
                        post.setShareObj(null);
                    }
                });
    }

    @OnClick(R.id.icn_like)
    void likeIcnClicked() {
        // Rows without an answerer ignore like taps entirely.
        if(post.getAnswerer() != null) {
            // Like works optimistically: the liked flag, the count and the icon flip at once, and
            // the request is left to the onLike and onUnLike hooks. If the count string cannot be
            // stepped, the count stays as it was but the liked state still flips.
            if (post.getIsLiked()) {
                onUnLike(post);
                try {
                    String likeCount = post.getLikeCount();
                    post.setLikeCount(Utilities.getDecrementedDisplayString(likeCount));
                } catch (NumberFormatException nfe) {
                }
                post.setIsLiked(false);
                likeIcn.setChecked(false);
            } else {
                onLike(post);
                try {
                    String likeCount = post.getLikeCount();
                    post.setLikeCount(Utilities.getIncrementedDisplayString(likeCount));
                } catch (NumberFormatException nfe) {
                }
                post.setIsLiked(true);
                likeIcn.setChecked(true);
            }
            likeCount.setText(post.getLikeCount());
        }
    }

    /**
     * Syncs the toggle with the model's shared flag, undoing any change the tap made to the
     * button.
     */
    private void resetPostState(IPost post) {
        if (!post.isShared()) shareIcn.setChecked(false);
        else shareIcn.setChecked(true);
    }

    /**
     * Changes only the displayed text, not the post. For example count "7" with diff 1 shows "8".
     * A count that is not an integer makes parseInt throw.
     */
    private void updateShareCount(IPost post, int diff) {
        int currCount = Integer.parseInt(post.getShareCount());
        shareCount.setText(String.valueOf(currCount + diff));
    }

    /**
     * Must run for each post before any tap. A null post is logged and ignored, which leaves the
     * previous post, context and view state in place.
     */
    public void setupView(Context context, IPost post, DeleteCallback deleteCallback, int overflowMenuID, FeedType type) {
        if(post == null){
            Timber.e(new Throwable("post was null"));
            return;
        }
        this.post = post;
        this.context = context;
        mDelCallback = deleteCallback;
        mOverflowID = overflowMenuID;
        mType = type;

        if (post.getIsLiked())
            likeIcn.setChecked(true);
        else
            likeIcn.setChecked(false);
        likeCount.setText(post.getLikeCount());

        // The overflow popup works only where the layout has the button; a tap inflates
        // mOverflowID into the popup.
        if (overflowBtn != null) overflowBtn.setOnClickListener(mOverflowOCL);

        // Share count & Share logo
        shareIcn.setVisibility(View.VISIBLE);
        shareCount.setVisibility(View.VISIBLE);
        if (post.isShared()) shareIcn.setChecked(true);
        else shareIcn.setChecked(false);
        shareCount.setText(post.getShareCount());
        // The listener set here is reused for every post; it checks the count at tap time rather
        // than here.
        shareCount.setOnClickListener(mShareCountOCL);

        // Reply controls are shown and wired only when both views exist. In the REPLY feed their
        // listeners are removed and the icon is disabled.
        if (replyIcn != null && replyCount != null) {
            replyIcn.setVisibility(View.VISIBLE);
            replyCount.setVisibility(View.VISIBLE);
            replyCount.setText(post.getReplyCount());

            if (!FeedType.REPLY.equals(type)) {
                replyCount.setOnClickListener(mReplyClickOCL);
                replyIcn.setOnClickListener(mReplyClickOCL);
                replyIcn.setClickable(true);
            } else {
                replyCount.setOnClickListener(null);
                replyIcn.setOnClickListener(null);
                replyIcn.setEnabled(false);
            }
        } else if (replyIcn != null && replyCount != null) {
            replyIcn.setVisibility(View.GONE);
            replyCount.setVisibility(View.GONE);
        }
    }
}
