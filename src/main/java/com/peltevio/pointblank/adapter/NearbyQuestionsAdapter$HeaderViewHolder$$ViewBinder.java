/*
 * Connects the four header views to the fields of NearbyQuestionsAdapter.HeaderViewHolder by id,
 * and clears them again. bind looks up each view with findRequiredView, which fails if the id is
 * missing from the inflated layout, then casts it to the field's type; unbind sets every field to
 * null.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class NearbyQuestionsAdapter$HeaderViewHolder$$ViewBinder<T extends NearbyQuestionsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.btn_2, "field 'topButton'");
    target.topButton = finder.castView(view, R.id.btn_2, "field 'topButton'");
    view = finder.findRequiredView(source, R.id.btn_3, "field 'recentButton'");
    target.recentButton = finder.castView(view, R.id.btn_3, "field 'recentButton'");
    view = finder.findRequiredView(source, R.id.location_tv, "field 'locationText'");
    target.locationText = finder.castView(view, R.id.location_tv, "field 'locationText'");
    view = finder.findRequiredView(source, R.id.location_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.location_progress, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.topButton = null;
    target.recentButton = null;
    target.locationText = null;
    target.progressBar = null;
  }
}
