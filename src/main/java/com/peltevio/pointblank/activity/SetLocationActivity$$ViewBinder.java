/*
 * Connects the views of the set-location layout to the fields of a SetLocationActivity, and clears
 * them again. bind finds each id in the source through the finder and casts it when the field type
 * is narrower than View. unbind nulls the same seven fields so the activity no longer holds on to
 * its views.
 */
package com.peltevio.pointblank.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.OnSizeChangeFrameLayout;

public class SetLocationActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.SetLocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, and
    // castView fails the same way on a view of the wrong type, so bind never leaves a field null.
    view = (View) finder.findRequiredView(source, R.id.map_container, "field 'mContainer'");
    target.mContainer = (OnSizeChangeFrameLayout) finder.castView(view, R.id.map_container, "field 'mContainer'");
    view = (View) finder.findRequiredView(source, R.id.setLocationButton, "field 'mSetLocationButton'");
    // Fields typed as plain View need no cast, so the found view is assigned directly.
    target.mSetLocationButton = view;
    view = (View) finder.findRequiredView(source, R.id.autocompleteSuggestions, "field 'mSuggestions'");
    target.mSuggestions = (AutoCompleteTextView) finder.castView(view, R.id.autocompleteSuggestions, "field 'mSuggestions'");
    view = (View) finder.findRequiredView(source, R.id.clearSuggestions, "field 'mClearSuggestions'");
    target.mClearSuggestions = view;
    view = (View) finder.findRequiredView(source, R.id.suggestionProgress, "field 'mSuggestionProgress'");
    target.mSuggestionProgress = (ProgressBar) finder.castView(view, R.id.suggestionProgress, "field 'mSuggestionProgress'");
    view = (View) finder.findRequiredView(source, R.id.searchLayout, "field 'mSearchLayout'");
    target.mSearchLayout = view;
    view = (View) finder.findRequiredView(source, R.id.searchBar, "field 'mSearchBar'");
    target.mSearchBar = view;
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set.
    target.mContainer = null;
    target.mSetLocationButton = null;
    target.mSuggestions = null;
    target.mClearSuggestions = null;
    target.mSuggestionProgress = null;
    target.mSearchLayout = null;
    target.mSearchBar = null;
  }
}
