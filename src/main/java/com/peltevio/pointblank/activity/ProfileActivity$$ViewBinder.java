/*
 * Binds the profile screen's views into the fields of a ProfileActivity. bind looks up each view
 * by id in source, casts it to its field's type and stores it, and unbind clears those same eight
 * fields. bind must run after the layout is in place, because every lookup searches the views that
 * are already inflated.
 */
package com.peltevio.pointblank.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for each lookup. Each findRequiredView call gets a
    // description of its target field, which ButterKnife uses in the error it raises when the id
    // is missing from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = (CollapsingToolbarLayout) finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.profile_rv, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.profile_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.coverPhoto, "field 'mCoverPhoto'");
    target.mCoverPhoto = (SimpleDraweeView) finder.castView(view, R.id.coverPhoto, "field 'mCoverPhoto'");
    view = finder.findRequiredView(source, R.id.coverPhotoExplicitMask, "field 'mCoverPhotoExplicitMask'");
    target.mCoverPhotoExplicitMask = (FrameLayout) finder.castView(view, R.id.coverPhotoExplicitMask, "field 'mCoverPhotoExplicitMask'");
    view = finder.findRequiredView(source, R.id.appbarlayout, "field 'mAppBarLayout'");
    target.mAppBarLayout = (AppBarLayout) finder.castView(view, R.id.appbarlayout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    // The loading view is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = view;
  }

  @Override
  public void unbind(T target) {
    // Every field that bind sets is nulled here, so the activity no longer holds references to the
    // view tree after unbinding.
    target.mCollapsingToolbar = null;
    target.mRecyclerView = null;
    target.mToolbar = null;
    target.mCoverPhoto = null;
    target.mCoverPhotoExplicitMask = null;
    target.mAppBarLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mLoadingView = null;
  }
}
