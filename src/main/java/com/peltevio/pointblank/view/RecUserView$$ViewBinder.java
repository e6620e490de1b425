/*
 * Binds the five widgets of RecUserView from a source by resource id: profile photo, full name,
 * follower count, follow button and dismiss button. unbind nulls them again. Each lookup is
 * required, so a missing id fails and reports the quoted field description. castView then checks
 * the view against the field's type.
 */
package com.peltevio.pointblank.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

public class RecUserView$$ViewBinder<T extends RecUserView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.profile_iv, "field 'profileImage'");
        // The view at profile_iv must be a ProfilePhotoView, not a plain image view, or the cast
        // check fails.
        target.profileImage = (ProfilePhotoView) finder.castView(view, R.id.profile_iv, "field 'profileImage'");
        view = (View) finder.findRequiredView(source, R.id.fullname_tv, "field 'fullnameText'");
        target.fullnameText = (EmojiconTextView) finder.castView(view, R.id.fullname_tv, "field 'fullnameText'");
        view = (View) finder.findRequiredView(source, R.id.followers_count_tv, "field 'followersText'");
        target.followersText = (TextView) finder.castView(view, R.id.followers_count_tv, "field 'followersText'");
        view = (View) finder.findRequiredView(source, R.id.follow_btn, "field 'followBtn'");
        // Both buttons are bound as TextView, so any TextView subclass in the layout satisfies
        // these casts.
        target.followBtn = (TextView) finder.castView(view, R.id.follow_btn, "field 'followBtn'");
        view = (View) finder.findRequiredView(source, R.id.dismiss_btn, "field 'dismissBtn'");
        target.dismissBtn = (TextView) finder.castView(view, R.id.dismiss_btn, "field 'dismissBtn'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field drops the view's references to its child widgets after unbind.
        target.profileImage = null;
        target.fullnameText = null;
        target.followersText = null;
        target.followBtn = null;
        target.dismissBtn = null;
    }
}
