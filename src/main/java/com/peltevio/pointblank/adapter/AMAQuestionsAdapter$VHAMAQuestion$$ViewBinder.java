/*
 * Fills the public view fields of VHAMAQuestion from one AMA question row so the adapter can use
 * them directly. bind looks up each id in the row view in turn, casting typed views and storing
 * the action containers and content view as plain View. unbind nulls all fifteen fields again.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class AMAQuestionsAdapter$VHAMAQuestion$$ViewBinder<T extends AMAQuestionsAdapter.VHAMAQuestion> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws with the quoted field name in its message when an id is missing,
   * so the row layout must define all fifteen ids; castView likewise throws when a view has the
   * wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileImage, "field 'askerProfilePhoto'");
    target.askerProfilePhoto = finder.<ProfilePhotoView>castView(view, R.id.profileImage, "field 'askerProfilePhoto'");
    view = finder.findRequiredView(source, R.id.userText, "field 'askerName'");
    target.askerName = finder.<TextView>castView(view, R.id.userText, "field 'askerName'");
    view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
    // Stored without a cast, so content_view may be any View subclass; the same holds for the
    // three action containers and overflow_btn below.
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.ama_question_TextView, "field 'question'");
    target.question = finder.<TextView>castView(view, R.id.ama_question_TextView, "field 'question'");
    view = finder.findRequiredView(source, R.id.timeText, "field 'timestamp'");
    target.timestamp = finder.<TextView>castView(view, R.id.timeText, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.questionProgress, "field 'questionProgress'");
    target.questionProgress = finder.<ProgressBar>castView(view, R.id.questionProgress, "field 'questionProgress'");
    view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'likesCountText'");
    target.likesCountText = finder.<TextView>castView(view, R.id.feed_likes_count, "field 'likesCountText'");
    view = finder.findRequiredView(source, R.id.feed_shares_count, "field 'shareCountText'");
    target.shareCountText = finder.<TextView>castView(view, R.id.feed_shares_count, "field 'shareCountText'");
    view = finder.findRequiredView(source, R.id.feed_answers_count, "field 'answersCountText'");
    target.answersCountText = finder.<TextView>castView(view, R.id.feed_answers_count, "field 'answersCountText'");
    view = finder.findRequiredView(source, R.id.errorText, "field 'errorText'");
    target.errorText = finder.<TextView>castView(view, R.id.errorText, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.feed_like_container, "field 'likesButton'");
    target.likesButton = view;
    view = finder.findRequiredView(source, R.id.feed_answer_container, "field 'answerButton'");
    target.answerButton = view;
    view = finder.findRequiredView(source, R.id.feed_share_container, "field 'shareButton'");
    target.shareButton = view;
    view = finder.findRequiredView(source, R.id.overflow_btn, "field 'moreOptionsButton'");
    target.moreOptionsButton = view;
    view = finder.findRequiredView(source, R.id.uploadingText, "field 'uploadingText'");
    // uploadingText is package-private in the holder, which this binder can still assign because
    // both sit in the adapter package.
    target.uploadingText = finder.<TextView>castView(view, R.id.uploadingText, "field 'uploadingText'");
  }

  /**
   * After this runs, every field is null and any further access through the holder throws
   * NullPointerException.
   */
  @Override public void unbind(T target) {
    target.askerProfilePhoto = null;
    target.askerName = null;
    target.contentView = null;
    target.question = null;
    target.timestamp = null;
    target.questionProgress = null;
    target.likesCountText = null;
    target.shareCountText = null;
    target.answersCountText = null;
    target.errorText = null;
    target.likesButton = null;
    target.answerButton = null;
    target.shareButton = null;
    target.moreOptionsButton = null;
    target.uploadingText = null;
  }
}
