/*
 * Looks up each child view of a VHUserList row by resource id and stores it in the matching holder
 * field, casting to the field's declared type where that type is narrower than View; unbind clears
 * the same six fields. The quoted description passed with each lookup names the target field, so a
 * missing or wrongly typed view is reported against that field.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class VHUserList$$ViewBinder<T extends VHUserList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // loadingView and userListView are declared as plain View, so the found view is assigned
    // directly without a cast.
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.ask_search_list_row_RelativeLayout, "field 'userListView'");
    target.userListView = view;
    view = finder.findRequiredView(source, R.id.person_list_fullname_TextView, "field 'fullName'");
    // castView converts the found view to the field's type, here TextView, and reports the field
    // name if the view is of another type.
    target.fullName = finder.castView(view, R.id.person_list_fullname_TextView, "field 'fullName'");
    view = finder.findRequiredView(source, R.id.person_list_username_TextView, "field 'username'");
    target.username = finder.castView(view, R.id.person_list_username_TextView, "field 'username'");
    view = finder.findRequiredView(source, R.id.person_list_follow_button, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.person_list_follow_button, "field 'followButton'");
    view = finder.findRequiredView(source, R.id.person_list_prof_pic_imageView, "field 'profPic'");
    target.profPic = finder.castView(view, R.id.person_list_prof_pic_imageView, "field 'profPic'");
  }

  /**
   * Nulling every bound field lets the holder drop its references to the row's views once it is
   * released.
   */
  @Override public void unbind(T target) {
    target.loadingView = null;
    target.userListView = null;
    target.fullName = null;
    target.username = null;
    target.followButton = null;
    target.profPic = null;
  }
}
