/*
 * Turns feed counters (likes, answers, comments, shares) into pluralized labels and toggles the
 * share state of posts and questions. Counts arrive as strings: the set*Count methods hide the
 * TextView for an empty or "0" count and fill it through PluralizedString, which picks a zero, one
 * or plural resource. The share actions flip the model's shared flag and adjust its count before
 * the request runs, then undo both on error, so the UI shows the change at once. Requests run on
 * the io scheduler and deliver results on the Android main thread.
 */
package com.peltevio.pointblank.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedActionsUtil {

    /**
     * This enum holds pluralized string resource ids. Example: 0 replies, 1 reply, 3 replies. The string
     * is formatted with a count if the string resource contains formatting text.
     */
    public enum PluralizedString {
        /**
         * Every constant has zero as its zero resource id, so getPluralizedStringForCount returns
         * null for an empty or "0" count.
         */
        NUMBER_LIKES(0, R.string.one_like, R.string.NUMBER_likes),
        NUMBER_ANSWERS(0, R.string.one_answer, R.string.NUMBER_answers),
        NUMBER_COMMENTS(0, R.string.one_comment, R.string.NUMBER_comments),
        NUMBER_SHARES(0, R.string.one_share, R.string.NUMBER_shares);

        private int zeroStringResId;
        private int oneStringResId;
        private int pluralStringResId;

        PluralizedString(int zeroStringResId, int oneStringResId, int pluralStringResId) {
            this.zeroStringResId = zeroStringResId;
            this.oneStringResId = oneStringResId;
            this.pluralStringResId = pluralStringResId;
        }

        /**
         * Returns the string resource for the pluralized string based on the passed count string.
         *
         * @return The zero string resource id if the count string is empty or "0".
         */
        private int getPluralizedStringResIdForCount(String numberString) {
            int stringResId;
            // The count is compared as text: only an exact "0" or "1" is special, and anything
            // else, such as "01" or "2", gets the plural resource.
            if (TextUtils.isEmpty(numberString) || "0".equalsIgnoreCase(numberString)) {
                // Zero
                stringResId = zeroStringResId;
            } else if ("1".equalsIgnoreCase(numberString)) {
                // One
                stringResId = oneStringResId;
            } else {
                // Other
                stringResId = pluralStringResId;
            }
            return stringResId;
        }

        @Nullable
        public String getPluralizedStringForCount(Context context, String countString) {
            int stringResId = getPluralizedStringResIdForCount(countString);
            // A resource id of 0 means there is no string, so the method returns null instead of
            // calling getString; the count string is passed as the format argument.
            return stringResId == 0 ?
                    null : context.getString(getPluralizedStringResIdForCount(countString), countString);
        }
    }

    /**
     * Configures the likes count text.
     */
    public static void setLikesCount(TextView likesTv, String numberString) {
        // For an empty or "0" count the view is hidden, and setText below then receives null,
        // which clears any old label.
        if (TextUtils.isEmpty(numberString) || "0".equalsIgnoreCase(numberString)) {
            likesTv.setVisibility(View.GONE);
        } else {
            likesTv.setVisibility(View.VISIBLE);
        }
        likesTv.setText(PluralizedString.NUMBER_LIKES.getPluralizedStringForCount(likesTv.getContext(), numberString));
    }

    /**
     * Configures the answers count text.
     */
    public static void setAnswersCount(TextView answersTv, String numberString) {
        if (TextUtils.isEmpty(numberString) || "0".equalsIgnoreCase(numberString)) {
            answersTv.setVisibility(View.GONE);
        } else {
            answersTv.setVisibility(View.VISIBLE);
        }
        answersTv.setText(PluralizedString.NUMBER_ANSWERS.getPluralizedStringForCount(answersTv.getContext(), numberString));
    }

    /**
     * Configures the shares count text.
     */
    public static void setSharesCount(TextView sharesTv, String numberString) {
        if (TextUtils.isEmpty(numberString) || "0".equalsIgnoreCase(numberString)) {
            sharesTv.setVisibility(View.GONE);
        } else {
            sharesTv.setVisibility(View.VISIBLE);
        }
        sharesTv.setText(PluralizedString.NUMBER_SHARES.getPluralizedStringForCount(sharesTv.getContext(), numberString));
    }

    /**
     * Configures the Comments count text.
     */
    public static void setCommentCount(TextView commentsTv, String numberString) {
        if (TextUtils.isEmpty(numberString) || "0".equalsIgnoreCase(numberString)) {
            commentsTv.setVisibility(View.GONE);
        } else {
            commentsTv.setVisibility(View.VISIBLE);
        }
        commentsTv.setText(PluralizedString.NUMBER_COMMENTS.getPluralizedStringForCount(commentsTv.getContext(), numberString));
    }

    /**
     * An already-shared post gets an undo label and a confirmation message, any other post a share
     * label; the cancel button only dismisses the dialog.
     */
    public static AlertDialog createShareDialog(Context context, final IQuestion post, DialogInterface.OnClickListener clickListener) {
        int okID = post.isShared() ? R.string.undo_share : R.string.share;
        int messageID = post.isShared() ? R.string.are_you_sure : R.string.share_post;

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageID)
                .setPositiveButton(okID, clickListener)
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public static Observable<IPost> doPostShareAction(final IPost post, final ReactiveAPIService apiService) {
        // The flip and the count change happen before the request is chosen, so the ternary below
        // reads the new state: true means the user is now sharing.
        post.setShared(!post.isShared());
        updateShareCount(post);

        return post.isShared() ?
                apiService.sharePost(post)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Post, Observable<IPost>>() {
                            @Override
                            public Observable<IPost> call(Post postV2) {
                                // Copies the server's share object onto the local post only when
                                // the response confirms the share; the same local post is emitted
                                // either way.
                                if (postV2 != null && postV2.isShared()) {
                                    post.setShareObj(postV2.getShareObj());
                                }
                                return Observable.just(post);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Reverses the optimistic share: the flag goes back to false and
                                // the count drops again, for example from 6 back to 5.
                                post.setShared(false);
                                updateShareCount(post);
                            }
                        })
                :
                apiService.deleteShare(post)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<EmptyClass, Observable<IPost>>() {
                            @Override
                            public Observable<IPost> call(EmptyClass emptyClass) {
                                return Observable.just(post);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Reverses an optimistic unshare by restoring the flag and adding
                                // the count back.
                                post.setShared(true);
                                updateShareCount(post);
                            }
                        });
    }

    /**
     * Adds one when the post is now shared and subtracts one otherwise, so it must run right after
     * the flag changes. For example, a count of "5" with the flag just set to true becomes 6. A
     * count that does not parse as an int is left unchanged.
     */
    private static void updateShareCount(IQuestion post) {
        try {
            int shareCount = Integer.parseInt(post.getShareCount());
            if (post.isShared()) {
                shareCount += 1;
            } else {
                shareCount -= 1;
            }
            post.setShareCount(shareCount);
        } catch (NumberFormatException ignored) {
        }
    }

    public static Observable<EmptyClass> doQuestionShareAction(final IQuestion post, final ReactiveAPIService apiService) {
        post.setShared(!post.isShared());
        updateShareCount(post);

        // Both requests share one scheduler and error chain. Unlike doPostShareAction, this emits
        // the server's response, not the post.
        return (post.isShared() ?
                apiService.shareQuestion(post) :
                apiService.removeQuestionShare(post))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Inverts the flag as it stands now instead of setting a fixed value,
                        // which reverses the toggle made at the start.
                        post.setShared(!post.isShared());
                        updateShareCount(post);
                    }
                });
    }

    public static void openLikersView(Context activityContext, IPost post) {
        // Opens the user list for this post, keyed by the answerer's username and the post id;
        // openSharersView differs only in the list type code it passes. The answerer must not be
        // null.
        Intent intent = UserListActivity.getLaunchIntent(activityContext, 3, post.getAnswerer().getUsername(), post.getPostID());
        activityContext.startActivity(intent);
    }

    public static void openSharersView(Context activityContext, IPost post) {
        Intent intent = UserListActivity.getLaunchIntent(activityContext, 2, post.getAnswerer().getUsername(), post.getPostID());
        activityContext.startActivity(intent);
    }
}
