/*
 * Supplies a RecyclerView with the replies under a question or under a post, each shown as a
 * PostFeedElt row below a header row at position 0. When isShowingAnswer is true, the question
 * header is an extra slot that shifts every data index by one; otherwise the first data item
 * itself is drawn as the comment-list header. Each PostViewHolder sends like, share, comment and
 * delete actions through the adapter's PostPresenter, which updates the model, calls the API and
 * rebinds the row. Posts added locally are tracked by client post id. The adapter listens on
 * EventBus only while such posts exist, and a PostUpdatedEvent replaces or removes the matching
 * row.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.event.PostUpdatedEvent;
import com.peltevio.pointblank.event.action.ActionAnswerPostClicked;
import com.peltevio.pointblank.event.action.ActionAskAgainClicked;
import com.peltevio.pointblank.event.action.ActionExternalShareClicked;
import com.peltevio.pointblank.event.action.ActionMoreAnswersClicked;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.event.action.ActionPostReported;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedEltComp;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.view.viewholder.VHCommentListHeader;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.viewholder.VHAnswerListHeader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Adapter class for Question answers
 */
public class AnswersAdapter extends HideableEltAdapter<AbsFeedElt>{
    /**
     * Arbitrary but distinct ids, so onCreateContentViewHolder can tell the three row kinds apart
     * from the superclass's loading type.
     */
    private static final int VIEW_TYPE_POST = 2302;
    private static final int VIEW_TYPE_HEADER = 6344;

    public static final int VIEW_TYPE_COMMENT_LIST_HEADER = 5897;

    /**
     * Held as the Activity passed in, and used by the holders and the presenter to inflate views
     * and start activities.
     */
    private Context context;
    private LayoutInflater inflater;
    private IQuestion question;
    /**
     * Chooses both the header kind and the offset: true gives an extra question header slot, false
     * means data item 0 is the header.
     */
    private boolean isShowingAnswer;
    private VHCommentListHeader.CommentHeaderPresenter commentHeaderPresenter;
    private AnswersHeaderPresenter answersHeaderPresenter;
    private boolean hideQuestionActions;
    /**
     * Set only through the QuestionFeedElt overload of setQuestion, so it stays null when a bare
     * IQuestion is given.
     */
    private FeedEltContext feedEltContext;
    private String sortString;


    public AnswersAdapter(Activity activity, FeedType feedType) {
        super(activity, FeedWrapper.class);
        this.context = activity;
        setDirection(Direction.REVERSE);
        inflater = getInflater();
    }

    /**
     * Stores the element's context before delegating, so that the header rebind triggered inside
     * setQuestion already sees it.
     */
    public void setQuestion(QuestionFeedElt elt) {
        feedEltContext = elt.getContext();
        setQuestion(elt.getQuestion());
    }

    public void setQuestion(IQuestion question, boolean hideActions) {
        hideQuestionActions = hideActions;
        setQuestion(question);
    }

    /**
     * Setting a question always switches to answer mode, which adds the header slot. Only position
     * 0 is refreshed here.
     */
    public void setQuestion(IQuestion question) {
        this.question = question;
        isShowingAnswer = true;
        notifyItemChanged(0);
    }


    /**
     * The sort label is kept upper-cased for the header, and position 0 is rebound to show it.
     */
    public void setSortString(String sortType) {
        this.sortString = sortType.toUpperCase();
        notifyItemChanged(0);
    }

    /**
     * Changes the offset without notifying, so the caller has to refresh the list for positions to
     * line up again.
     */
    public void setShowingAnswer(boolean isShowingAnswer) {
        this.isShowingAnswer = isShowingAnswer;
    }

    /**
     * Keys are client post ids of posts shown before the server has confirmed them. The stored
     * element is the same object placed in the data list, so updating it updates the row.
     */
    private SparseArray<PostFeedElt> pendingPostsByClientPostId = new SparseArray<>();
    public void addPendingPost(int clientPostId, PostFeedElt postFeedElt, boolean isCommentView) {
        pendingPostsByClientPostId.put(clientPostId, postFeedElt);

        // Registers lazily, and onEvent unregisters once the map empties, so the adapter listens
        // only while something is pending.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // In comment view, data index 0 is the post shown as header, so the new post goes at index
        // 1, just beneath it. In answer view the header is not in the data, so index 0 is used.
        addItem(postFeedElt, isCommentView ? 1 : 0);
        notifyDataSetChanged();
    }


    @Override
    public int getContentItemViewType(int position) {
        if (position == 0) {

            // Position 0 is always a header. Which kind depends on whether a question is shown or
            // a post's comments are listed.
            return isShowingAnswer ? VIEW_TYPE_HEADER : VIEW_TYPE_COMMENT_LIST_HEADER;

        }

        else if (getItemAtPosition(position) instanceof PostFeedElt) return VIEW_TYPE_POST;

        // Anything that is not a PostFeedElt falls back to the superclass's loading row type.
        return getDefaultLoadingType();
    }


    @Override
    public int getVisibleContentItemCount(int count) {
        // Add one for the header
        return getOffset() + count;
    }


    /**
     * Converts an adapter position to a data index. For example, with the question header present,
     * position 3 reads data index 2; in comment view, position 3 reads index 3.
     */
    @Override
    public AbsFeedElt getItemAtPosition(int position) {
        // The header is at position 0, so we need to increment offset previous views
        return super.getItemAtPosition(position - getOffset());
    }


    /**
     * One extra slot for the question header in answer mode, none in comment mode.
     */
    private int getOffset() {
        return isShowingAnswer ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_COMMENT_LIST_HEADER:
                // The comment-list header holder gets its presenter at bind time, while the answer
                // header below gets its presenter here at creation.
                View view = getInflater().inflate(R.layout.view_comment_list_header, parent, false);
                holder = new VHCommentListHeader(view);
                break;

            case VIEW_TYPE_POST:
                View v = inflater.inflate(R.layout.view_post_answer_list, parent, false);
                holder = new PostViewHolder(context, v);
                break;

            case VIEW_TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.view_answer_list_header, parent, false);
                holder = new VHAnswerListHeader(headerView);
                ((VHAnswerListHeader) holder).setAnswersHeaderPresenter(answersHeaderPresenter);
                break;

            default:
                // An unknown view type is reported and yields a null holder.
                ErrorReporter.logException(new Throwable("View type not found"));
                holder = null;
        }

        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof VHCommentListHeader) {
            // Only reached in comment view at position 0, where the offset is 0, so this reads
            // data item 0, the post whose comments are listed.
            PostFeedElt elt = (PostFeedElt) getItemAtPosition(pos);
            VHCommentListHeader headerVH = (VHCommentListHeader) holder;
            headerVH.setupView(context, elt.getPost(), elt.getContext(), commentHeaderPresenter);
        }

        else if (holder instanceof PostViewHolder) {
            final PostFeedElt postFeedElt = (PostFeedElt) getItemAtPosition(pos);
            // A row counts as pending when its post's client id is one of the map's keys. Such
            // rows are drawn with their actions disabled.
            boolean isPending = false;
            for (int i = 0; i < pendingPostsByClientPostId.size(); i++) {
                int clientPostId = pendingPostsByClientPostId.keyAt(i);
                if (postFeedElt.getPost().getClientPostId() == clientPostId) {
                    isPending = true;
                }
            }
            PostViewHolder postVH = (PostViewHolder) holder;
            postVH.bind(context, postFeedElt, postPresenter, isPending);
        }

        else if (holder instanceof VHAnswerListHeader && question != null) {
            VHAnswerListHeader headerVH = (VHAnswerListHeader) holder;
            headerVH.bind(context, question, feedEltContext, hideQuestionActions, sortString);
        }
    }

    /**
     * Holds one post row. Its click handlers and menu listener read the presenter and post stored
     * by the latest bind, so they always act on the item the recycled holder currently shows.
     */
    static final class PostViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profileImage)
        ProfilePhotoView profileImage;
        @Bind(R.id.userText)
        TextView userText;
        @Bind(R.id.timeText)
        TextView timeText;
        @Bind(R.id.feed_answer_container)
        View answerButton;
        @Bind(R.id.feed_like_container)
        View likeButton;
        @Bind(R.id.feed_share_container)
        View shareButton;
        @Bind(R.id.feed_likes_count)
        TextView likesText;
        @Bind(R.id.answerText)
        TextView answerText;
        @Bind(R.id.answerMedia)
        MediaView answerMediaView;
        @Bind(R.id.feed_answers_count)
        TextView commentsCount;
        @Bind(R.id.feed_shares_count)
        TextView sharesCount;
        @Bind(R.id.overflow_btn)
        View overflow;
        @Bind(R.id.content_view)
        View contentView;

        private PostPresenter presenter;
        private Context context;
        private PostFeedElt post;
        /**
         * Created once per holder, not per bind. It reaches the current item through the post and
         * presenter fields.
         */
        private PopupMenu.OnMenuItemClickListener menuItemListener;

        public PostViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            ButterKnife.bind(this, view);

            menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_answer:
                            EventBus.getDefault().post(new ActionAnswerPostClicked(post.getPost()));
                            return true;
                        case R.id.menu_report:
                            EventBus.getDefault().post(new ActionPostReported(post.getPost()));
                            return true;
                        case R.id.menu_share:
                            EventBus.getDefault().post(new ActionExternalShareClicked(post.getPost()));
                            return true;
                        case R.id.menu_unshare:
                            return true;
                        case R.id.menu_ask_again:
                            EventBus.getDefault().post(new ActionAskAgainClicked(post.getPost()));
                            return true;

                        case R.id.menu_delete:

                            // The delete request runs on the io scheduler; the deletion is
                            // announced and the row removed only once it completes.
                            final PostFeedElt deletedPost = post;
                            final PostPresenter deletePresenter = presenter;
                            // May be -1 if the holder has already left the adapter.
                            final int deletedPos = getAdapterPosition();
                            ReactiveAPIService.getInstance().deletePost("me", String.valueOf(post.getPost().getPostID()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultSubscriber() {
                                        @Override
                                        public void onCompleted() {
                                            // Posted as sticky, so subscribers that register after
                                            // the delete still receive it.
                                            EventBus.getDefault().postSticky(new ActionPostDeleted(deletedPost.getPost()));

                                            if (deletePresenter != null) deletePresenter.onPostDeleted(deletedPost.getPost(), deletedPos);
                                        }
                                    });

                            return true;

                        case R.id.menu_more_answers:
                            EventBus.getDefault().post(new ActionMoreAnswersClicked(post.getPost()));
                            return true;
                    }
                    // Unhandled menu ids return false, leaving the click to other handlers.
                    return false;
                }
            };

        }


        /**
         * Stores presenter and item first so the click handlers act on this item, then renders the
         * post. Pending posts are shown but cannot be interacted with.
         */
        public void bind(final Context context, final PostFeedElt data, final PostPresenter postPresenter, boolean isPending) {
            this.presenter = postPresenter;
            this.post = data;
            final IPost post = data.getPost();

            // With no post, only the content view is hidden and binding stops, so the other
            // widgets keep whatever the previous item set.
            if (post == null) {
                ErrorReporter.logException(new Throwable("CHRIS POST NULL"));
                contentView.setVisibility(View.GONE);
                return;
            }

            contentView.setVisibility(View.VISIBLE);
            // Runs on every bind, so a row bound again after scrolling reports as seen again.
            AnalyticsMap.sendPostSeen(post, null, null);

            // Show the content
            if (post.getAnswer() != null && !post.getAnswer().isEmpty()) {
                answerText.setVisibility(View.VISIBLE);
                commentsCount.setVisibility(View.VISIBLE);
                Utilities.setupHashTagsAndMentions(context, answerText, post.getAnswer(), post.getAnswerLinks(), null);
                // The answer text is clipped to the line limit supplied by ExperimentManager.
                answerText.setMaxLines(ExperimentManager.getInstance().lineLimitFeedDisplay());
            } else {
                answerText.setVisibility(View.GONE);
            }

            timeText.setText(Utilities.getTimeAgoDate(context, post.getCreatedAt()));

            setSocialCounts(context, post);
            setProfileImage(context, post);

            // Disable all menu actions on pending posts
            overflow.setEnabled(!isPending);
            answerButton.setEnabled(!isPending);
            likeButton.setEnabled(!isPending);
            // Sharing is also disabled when the current user wrote the answer.
            shareButton.setEnabled(isPending || Utilities.isMe(post.getAnswerer()) ? false : true);
            // Liked and shared states, and the row tap, are only set for confirmed posts. A
            // pending row has its tap listener cleared, since recycled holders may still carry
            // one.
            if (!isPending) {
                likeButton.setSelected(post.getIsLiked());
                shareButton.setSelected(post.isShared());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsMap.sendPostTapped(post, "ANSWER", null);
                        Intent intent = AnswersListActivity.getLaunchIntent(context, post, false);
                        context.startActivity(intent);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }


        private void setProfileImage(final Context context, final IPost post) {
            final IProfile profile = post.getAnswerer();
            // With no answerer profile, the name falls back to the anonymous user string.
            String name = profile != null ? profile.getDisplayName() : context.getString(R.string.anonymous_user);
            userText.setText(name);
            profileImage.setProfile(profile);
            // Profile links are attached only for non-anonymous profiles, and are cleared
            // otherwise so a recycled holder does not open the previous author.
            if (profile != null && !profile.isAnon()) {
                View.OnClickListener profileOCL = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUsername());
                    }
                };
                profileImage.setOnClickListener(profileOCL);
                userText.setOnClickListener(profileOCL);

            } else {
                profileImage.setOnClickListener(null);
                userText.setOnClickListener(null);
            }

            // Without a profile the media is treated as not explicit.
            boolean isExplicit = (profile != null && profile.getIsExplicit()) ? true : false;
            answerMediaView.bindMedia(post.getPostMedia(), isExplicit);
        }


        private void setSocialCounts(Context context, IPost post) {
            String likeCount = post.getLikeCount();
            String shareCount = post.getShareCount();
            String replyCount = post.getReplyCount();

            FeedActionsUtil.setSharesCount(sharesCount, shareCount);
            FeedActionsUtil.setCommentCount(commentsCount, replyCount);
            FeedActionsUtil.setLikesCount(likesText, likeCount);
        }

        /**
         * Each handler here is reached through the debounced listeners installed when the holder
         * is created.
         */
        @OnClick(R.id.feed_answers_count)
        void onAnswersCountClick() {
            if (post != null) {
                context.startActivity(AnswersListActivity.getLaunchIntent(context, post.getPost(), false));
            }
        }


        @OnClick(R.id.feed_shares_count)
        void onSharesCountClick() {
            AnalyticsManager.sendEvent(AnalyticsManager.Category.SHARE, "Share count clicked");
            FeedActionsUtil.openSharersView(context, post.getPost());
        }


        @OnClick(R.id.feed_likes_count)
        void onLikesCountClick() {
            FeedActionsUtil.openLikersView(context, post.getPost());
        }


        @OnClick(R.id.feed_like_container)
        void onLikeClick() {
            if (presenter != null) {
                // The selection is flipped at once for visual feedback. The presenter then updates
                // the model and rebinds the row from it.
                likeButton.setSelected(!likeButton.isSelected());
                presenter.OnLikeCheckedChanged(likeButton.isSelected(), getAdapterPosition());
            }
        }


        @OnClick(R.id.feed_share_container)
        void onShareClick() {
            if (presenter != null) {
                // Passes the requested new state without touching the selection; the button only
                // changes when the row is rebound.
                presenter.OnShareCheckedChanged(!shareButton.isSelected(), getAdapterPosition());
            }
        }

        @OnClick(R.id.feed_answer_container)
        void onCommentClick() {
            if (presenter != null) {
                presenter.onCommentClick(post.getPost());
            }
        }

        @OnClick(R.id.overflow_btn)
        void overflowClicked() {
            int overflowMenuID;

            // Authors of the answer get their own overflow menu, and everyone else gets the
            // standard one.
            if (post.getPost().getAnswerer() != null && Utilities.isMe(post.getPost().getAnswerer())) {
                overflowMenuID = R.menu.overflow_new_my_post;
            } else {
                overflowMenuID = R.menu.overflow_new_post;
            }

            PopupMenu popup = new PopupMenu(context, overflow);
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(menuItemListener);
            Menu menu = popup.getMenu();
            inflater.inflate(overflowMenuID, menu);
            popup.show();
        }

        /**
         * Implemented by the adapter, which owns the data. Positions passed in are adapter
         * positions, header included.
         */
        public interface PostPresenter {
            void onCommentClick(IPost post);
            void OnLikeCheckedChanged(boolean isLiked, int adapterPosition);
            void OnShareCheckedChanged(boolean isShared, int adapterPosition);
            void onPostDeleted(IPost post, int pos);
        }
    }


    public interface AnswersHeaderPresenter {
        void onAnswerClick();
        void onSortClick(View view);
    }


    public void setAnswersHeaderPresenter(AnswersHeaderPresenter answersHeaderPresenter) {
        this.answersHeaderPresenter = answersHeaderPresenter;
    }


    public void setCommentHeaderPresenter(VHCommentListHeader.CommentHeaderPresenter commentHeaderPresenter) {
        this.commentHeaderPresenter = commentHeaderPresenter;
    }


    /**
     * Receives the holders' actions, changes the model through getItemAtPosition, and calls
     * notifyItemChanged so the row rebinds from the model.
     */
    private PostViewHolder.PostPresenter postPresenter = new PostViewHolder.PostPresenter() {
        @Override
        public void onCommentClick(IPost post) {
            Intent intent = AnswersListActivity.getLaunchIntent(context, post, false);
            context.startActivity(intent);
        }


        @Override
        public void OnLikeCheckedChanged(boolean isLiked, final int adapterPosition) {
            // -1 is RecyclerView's "no position" for a holder no longer in the adapter, so the tap
            // is dropped.
            if (adapterPosition != -1) {

                final PostFeedElt data = (PostFeedElt) getItemAtPosition(adapterPosition);
                final IPost postData = data.getPost();
                // The like flag and displayed count are updated locally before the request is
                // made, so the row reflects the change without waiting for the server.
                postData.setIsLiked(isLiked);
                if (isLiked) {
                    postData.setLikeCount(Utilities.getIncrementedDisplayString(postData.getLikeCount()));
                    ReactiveAPIService.getInstance().likePost(postData, "ANSWER", null);
                } else {
                    postData.setLikeCount(Utilities.getDecrementedDisplayString(postData.getLikeCount()));
                    ReactiveAPIService.getInstance().unlikePost(postData, "ANSWER", null);
                }
                notifyItemChanged(adapterPosition);
            }
        }


        @Override
        public void OnShareCheckedChanged(boolean isShared, final int adapterPosition) {
            if (adapterPosition == -1) {
                return;
            }

            final PostFeedElt data = (PostFeedElt) getItemAtPosition(adapterPosition);
            final IPost postData = data.getPost();

            // Nothing is shared until the dialog's button is pressed.
            FeedActionsUtil.createShareDialog(context, postData, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FeedActionsUtil.doPostShareAction(postData, ReactiveAPIService.getInstance())
                            .subscribe(new DefaultSubscriber<IPost>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    notifyItemChanged(adapterPosition);
                                }
                            });

                    // The row is rebound right away and rebound again if the share request fails,
                    // so it is redrawn from whatever state the model then holds.
                    notifyItemChanged(adapterPosition);
                }
            }).show();
        }

        @Override
        public void onPostDeleted(IPost post, int pos) {
            // In answer view, the question's answer count drops. In comment view, the reply count
            // of the post at data index 0, the header post, drops instead.
            if (isShowingAnswer) {
                question.setAnsweredCountString(Utilities.getDecrementedDisplayString(question.getAnsweredCountString()));
            } else {
                PostFeedElt firstPostFeedElt = (PostFeedElt)getItemAtPosition(0);
                IPost postHeader = firstPostFeedElt.getPost();

                postHeader.setReplyCount(Utilities.getDecrementedDisplayString(postHeader.getReplyCount()));
            }

            // Removes the row by matching the post, not by position, since positions may have
            // shifted while the delete was in flight.
            removeItem(new PostFeedEltComp(post));
        }
    };


    /**
     * Delivered on the main thread because it changes adapter data. The adapter only receives it
     * while registered by addPendingPost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostUpdatedEvent e) {
        int clientPostId = e.getClientPostId();
        IPost updatedPost = e.getPost();
        // Looked up before the scan, since the map entry is removed as soon as a matching row is
        // found.
        PostFeedElt pendingPostFeedElt = pendingPostsByClientPostId.get(clientPostId);
        List<AbsFeedElt> posts = getData();

        for (int position = 0; position < getData().size(); position++) {
            AbsFeedElt absFeedElt = posts.get(position);
            if (absFeedElt instanceof PostFeedElt) {
                PostFeedElt post = (PostFeedElt) absFeedElt;
                if (clientPostId == post.getPost().getClientPostId()) {
                    pendingPostsByClientPostId.remove(clientPostId);
                    // Unregisters once the last pending post is resolved. If no row matches the
                    // id, the entry stays and the adapter keeps listening.
                    if (pendingPostsByClientPostId.size() == 0 && EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }
                    // A non-null post replaces the pending element's post in place, which also
                    // updates the row because it is the same object. A null post removes the row.
                    if (updatedPost != null) {
                        pendingPostFeedElt.updatePost(updatedPost);
                        notifyDataSetChanged();
                    } else {
                        removeItemAtPosition(position);
                    }

                    // Client ids identify one pending row, so the scan stops at the first match.
                    break;
                }
            }
        }
    }
}
