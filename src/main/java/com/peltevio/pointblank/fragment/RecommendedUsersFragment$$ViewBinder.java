/*
 * Finds four views by ID in the source object through the ButterKnife Finder and assigns them,
 * cast to each field's type, to the target's package-visible fields. unbind clears the same four
 * fields.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class RecommendedUsersFragment$$ViewBinder<T extends RecommendedUsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent from the source, and the quoted field name is
    // used in that failure message.
    view = finder.findRequiredView(source, R.id.recommended_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recommended_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.follow_btn, "field 'mFollowBtn'");
    target.mFollowBtn = finder.castView(view, R.id.follow_btn, "field 'mFollowBtn'");
    view = finder.findRequiredView(source, R.id.follow_btn_tv, "field 'mFollowText'");
    target.mFollowText = finder.castView(view, R.id.follow_btn_tv, "field 'mFollowText'");
    view = finder.findRequiredView(source, R.id.select_btn, "field 'mSelectBtn'");
    target.mSelectBtn = finder.castView(view, R.id.select_btn, "field 'mSelectBtn'");
  }

  /**
   * Nulls each bound field so the target stops referencing views after ButterKnife.unbind is
   * called from onDestroyView.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mFollowBtn = null;
    target.mFollowText = null;
    target.mSelectBtn = null;
  }
}
