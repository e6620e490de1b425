/*
 * A ButterKnife binder for VHAnnouncementFeed. It looks up the text and image views by id, casts
 * them into the holder's fields, and fails if either is missing.
 */
package com.peltevio.pointblank.view.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VHAnnouncementFeed$$ViewBinder<T extends VHAnnouncementFeed> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView, "field 'text'");
    target.text = finder.castView(view, R.id.textView, "field 'text'");
    view = finder.findRequiredView(source, R.id.imageView, "field 'image'");
    target.image = finder.castView(view, R.id.imageView, "field 'image'");
  }

  /**
   * Only clears the two field references; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.text = null;
    target.image = null;
  }
}
