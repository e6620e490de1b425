/*
 * Connects the views of a conversation row to the holder's fields. bind looks up five views by id
 * and casts each one to its field's type: the profile photo, the other person's name, the snippet,
 * the date and the badge. It then stores the container as a plain View. Each lookup fails if its
 * view is missing from the layout. unbind clears all six fields.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class ConversationsAdapter$VHConversation$$ViewBinder<T extends com.peltevio.pointblank.adapter.ConversationsAdapter.VHConversation> implements ButterKnife.ViewBinder<T> { 
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'profilePhotoView'");
    target.profilePhotoView = finder.castView(view, R.id.profile_photo, "field 'profilePhotoView'");
    
    view = finder.findRequiredView(source, R.id.other_name_tv, "field 'otherName'");
    target.otherName = finder.castView(view, R.id.other_name_tv, "field 'otherName'");
    
    view = finder.findRequiredView(source, R.id.snippet_tv, "field 'snippet'");
    target.snippet = finder.castView(view, R.id.snippet_tv, "field 'snippet'");
    
    view = finder.findRequiredView(source, R.id.date_tv, "field 'date'");
    target.date = finder.castView(view, R.id.date_tv, "field 'date'");
    
    view = finder.findRequiredView(source, R.id.badge_tv, "field 'badge'");
    target.badge = finder.castView(view, R.id.badge_tv, "field 'badge'");
    
    // The container field is assigned the found View as is, with no cast, because it is typed as
    // View.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    
  }

  @Override
  public void unbind(T target) {
    // Sets each of the six fields that bind assigned to null.
    target.profilePhotoView = null;
    target.otherName = null;
    target.snippet = null;
    target.date = null;
    target.badge = null;
    target.container = null;
    
  }
}
