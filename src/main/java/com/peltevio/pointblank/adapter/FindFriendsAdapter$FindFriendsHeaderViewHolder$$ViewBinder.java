/*
 * Fills the seven view fields of the find-friends header holder from a source view, and clears
 * them again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the view is absent. castView then converts the view to the field's declared
 * type. unbind sets the same seven fields back to null so the holder drops its view references.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class FindFriendsAdapter$FindFriendsHeaderViewHolder$$ViewBinder<T extends FindFriendsAdapter.FindFriendsHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in a fixed order, so the first missing id throws and leaves the later fields
   * unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_btn, "field 'fbBtn'");
    target.fbBtn = finder.castView(view, R.id.fb_btn, "field 'fbBtn'");
    view = finder.findRequiredView(source, R.id.facebook_tv, "field 'facebookInviteText'");
    target.facebookInviteText = finder.castView(view, R.id.facebook_tv, "field 'facebookInviteText'");
    view = finder.findRequiredView(source, R.id.contacts_btn, "field 'contactsBtn'");
    target.contactsBtn = finder.castView(view, R.id.contacts_btn, "field 'contactsBtn'");
    view = finder.findRequiredView(source, R.id.fb_btn_tv, "field 'fbText'");
    target.fbText = finder.castView(view, R.id.fb_btn_tv, "field 'fbText'");
    view = finder.findRequiredView(source, R.id.contacts_btn_tv, "field 'contactsText'");
    target.contactsText = finder.castView(view, R.id.contacts_btn_tv, "field 'contactsText'");
    view = finder.findRequiredView(source, R.id.contacts_container, "field 'contactsContainer'");
    target.contactsContainer = finder.castView(view, R.id.contacts_container, "field 'contactsContainer'");
    view = finder.findRequiredView(source, R.id.fb_ty_tv, "field 'fbThanksText'");
    target.fbThanksText = finder.castView(view, R.id.fb_ty_tv, "field 'fbThanksText'");
  }

  /**
   * Must clear exactly the fields that bind assigns; a field added to bind needs a matching null
   * here.
   */
  @Override public void unbind(T target) {
    target.fbBtn = null;
    target.facebookInviteText = null;
    target.contactsBtn = null;
    target.fbText = null;
    target.contactsText = null;
    target.contactsContainer = null;
    target.fbThanksText = null;
  }
}
