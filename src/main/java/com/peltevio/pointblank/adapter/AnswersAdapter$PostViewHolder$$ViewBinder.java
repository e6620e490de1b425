/*
 * Binds each widget field of a PostViewHolder to its view inside the row and wires the tappable
 * views to the holder's handler methods. For each field, bind looks up a required view by id in
 * the source, and casts it with castView when the field is narrower than View. Seven of those
 * views also get debounced click listeners that call back into the target. bind has to run before
 * the holder reads any field, and unbind drops the references again.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.MediaView;
import com.peltevio.pointblank.view.ProfilePhotoView;

/**
 * Typed on the holder so it can write straight into the holder's package-visible fields, which is
 * why it sits in the adapter's package.
 */
public class AnswersAdapter$PostViewHolder$$ViewBinder<T extends AnswersAdapter.PostViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The quoted description is used only in the error raised when the id is absent from the
        // source, or, for castView, when the view has the wrong type. A layout that does not match
        // the holder therefore fails at bind time, not later.
        View view = (View) finder.findRequiredView(source, R.id.profileImage, "field 'profileImage'");
        target.profileImage = (ProfilePhotoView) finder.castView(view, R.id.profileImage, "field 'profileImage'");
        View view1 = (View) finder.findRequiredView(source, R.id.userText, "field 'userText'");
        target.userText = (TextView) finder.castView(view1, R.id.userText, "field 'userText'");
        View view2 = (View) finder.findRequiredView(source, R.id.timeText, "field 'timeText'");
        target.timeText = (TextView) finder.castView(view2, R.id.timeText, "field 'timeText'");
        View view3 = (View) finder.findRequiredView(source, R.id.feed_answer_container,
                "field 'answerButton' and method 'onCommentClick'");
        // Container views are declared as plain View, so they are stored without a castView check.
        // The description names both the field and the handler because one lookup serves both.
        target.answerButton = view3;
        // The debouncing listener ignores further taps until the current click has been handled on
        // the main thread, so a quick double tap normally reaches onCommentClick once.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommentClick();
            }
        });
        View view4 = (View) finder.findRequiredView(source, R.id.feed_like_container,
                "field 'likeButton' and method 'onLikeClick'");
        target.likeButton = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLikeClick();
            }
        });
        View view5 = (View) finder.findRequiredView(source, R.id.feed_share_container,
                "field 'shareButton' and method 'onShareClick'");
        target.shareButton = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        View view6 = (View) finder.findRequiredView(source, R.id.feed_likes_count,
                "field 'likesText' and method 'onLikesCountClick'");
        // The likes counter is both a typed field and a click target. The cast result goes into
        // the field and the listener goes on the raw view, which is the same object.
        target.likesText = (TextView) finder.castView(view6, R.id.feed_likes_count, "field 'likesText'");
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLikesCountClick();
            }
        });
        View view7 = (View) finder.findRequiredView(source, R.id.answerText, "field 'answerText'");
        target.answerText = (TextView) finder.castView(view7, R.id.answerText, "field 'answerText'");
        View view8 = (View) finder.findRequiredView(source, R.id.answerMedia, "field 'answerMediaView'");
        target.answerMediaView = (MediaView) finder.castView(view8, R.id.answerMedia, "field 'answerMediaView'");
        View view9 = (View) finder.findRequiredView(source, R.id.feed_answers_count,
                "field 'commentsCount' and method 'onAnswersCountClick'");
        target.commentsCount = (TextView) finder.castView(view9, R.id.feed_answers_count, "field 'commentsCount'");
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAnswersCountClick();
            }
        });
        View view10 = (View) finder.findRequiredView(source, R.id.feed_shares_count,
                "field 'sharesCount' and method 'onSharesCountClick'");
        target.sharesCount = (TextView) finder.castView(view10, R.id.feed_shares_count, "field 'sharesCount'");
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSharesCountClick();
            }
        });
        View view11 = (View) finder.findRequiredView(source, R.id.overflow_btn,
                "field 'overflow' and method 'overflowClicked'");
        target.overflow = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.overflowClicked();
            }
        });
        View view12 = (View) finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
        target.contentView = view12;
    }

    /**
     * Clears all thirteen fields set in bind so the holder no longer references its views. The
     * click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.profileImage = null;
        target.userText = null;
        target.timeText = null;
        target.answerText = null;
        target.answerMediaView = null;
        target.likeButton = null;
        target.answerButton = null;
        target.shareButton = null;
        target.likesText = null;
        target.commentsCount = null;
        target.sharesCount = null;
        target.overflow = null;
        target.contentView = null;
    }
}
