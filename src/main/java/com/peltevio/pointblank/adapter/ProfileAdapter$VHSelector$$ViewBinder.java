/*
 * Fills a VHSelector holder's two count TextViews and two FrameLayout buttons from source by id,
 * casting each view to its field's type. It fails with the quoted description if an id is missing
 * or the view has the wrong type, and unbind sets all four fields back to null.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class ProfileAdapter$VHSelector$$ViewBinder<T extends com.peltevio.pointblank.adapter.ProfileAdapter.VHSelector> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_count_tv, "field 'mPostsCount'");
    target.mPostsCount = finder.castView(view, R.id.posts_count_tv, "field 'mPostsCount'");
    view = finder.findRequiredView(source, R.id.questions_count_tv, "field 'mQuestionsCount'");
    target.mQuestionsCount = finder.castView(view, R.id.questions_count_tv, "field 'mQuestionsCount'");
    view = finder.findRequiredView(source, R.id.posts_btn, "field 'mPostsBtn'");
    target.mPostsBtn = finder.castView(view, R.id.posts_btn, "field 'mPostsBtn'");
    view = finder.findRequiredView(source, R.id.questions_btn, "field 'mQuestionsBtn'");
    target.mQuestionsBtn = finder.castView(view, R.id.questions_btn, "field 'mQuestionsBtn'");
  }

  @Override
  public void unbind(T target) {
    target.mPostsCount = null;
    target.mQuestionsCount = null;
    target.mPostsBtn = null;
    target.mQuestionsBtn = null;
  }
}
