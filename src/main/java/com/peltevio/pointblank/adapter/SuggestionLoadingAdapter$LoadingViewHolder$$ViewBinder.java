/*
 * Binds the loading holder's message text, image and progress bar to their required views by id,
 * failing with a message that names the field if one is missing, and sets all three fields to null
 * on unbind.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class SuggestionLoadingAdapter$LoadingViewHolder$$ViewBinder<T extends SuggestionLoadingAdapter.LoadingViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggest_message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.suggest_message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.suggest_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.suggest_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.suggest_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.suggest_progress, "field 'progressBar'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.messageView = null;
    target.imageView = null;
    target.progressBar = null;
  }
}
