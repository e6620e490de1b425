/*
 * Binds a person row's views into a VHPerson holder. bind looks up each required view by id in the
 * source, casts it into the matching holder field, and sends follow button clicks to
 * followButtonOnClick with the clicked view cast to ToggleButton. unbind sets the same four fields
 * back to null so the holder stops referring to the row's views.
 */
package com.peltevio.pointblank.v2.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class PeopleSearchFragment$VHPerson$$ViewBinder<T extends PeopleSearchFragment.VHPerson> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field description if the layout has no view with
    // this id, so a renamed id fails at bind time rather than later.
    view = (View) finder.findRequiredView(source, R.id.profile_iv, "field 'profPic'");
    target.profPic = finder.castView(view, R.id.profile_iv, "field 'profPic'");
    view = (View) finder.findRequiredView(source, R.id.fullname_tv, "field 'fullnameText'");
    target.fullnameText = finder.castView(view, R.id.fullname_tv, "field 'fullnameText'");
    view = (View) finder.findRequiredView(source, R.id.followers_count_tv, "field 'followersCount'");
    target.followersCount = finder.castView(view, R.id.followers_count_tv, "field 'followersCount'");
    view = (View) finder.findRequiredView(source, R.id.follow_btn, "field 'followButton' and method 'followButtonOnClick'");
    target.followButton = finder.castView(view, R.id.follow_btn, "field 'followButton'");
    // The debouncing listener collapses rapid repeated taps into a single call, which helps keep
    // the follow request from being sent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.followButtonOnClick(finder.<ToggleButton>castParam(view, "doClick", 0, "followButtonOnClick", 0));
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.profPic = null;
    target.fullnameText = null;
    target.followersCount = null;
    target.followButton = null;
  }
}
