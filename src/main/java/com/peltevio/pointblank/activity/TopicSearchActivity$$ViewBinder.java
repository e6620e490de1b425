/*
 * Connects the topic search screen's views to its activity. It looks up the coordinator layout and
 * the results list by id, casts them into the activity's fields, and sends done-button clicks to
 * onDoneClicked.
 */
package com.peltevio.pointblank.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class TopicSearchActivity$$ViewBinder<T extends com.peltevio.pointblank.activity.TopicSearchActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws when the layout has no view with this id, and the message names
		// the field.
		view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
		target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
		view = finder.findRequiredView(source, R.id.search_result, "field 'searchResultRecyclerView'");
		target.searchResultRecyclerView = finder.castView(view, R.id.search_result, "field 'searchResultRecyclerView'");
		view = finder.findRequiredView(source, R.id.done_button, "method 'onDoneClicked'");
		// DebouncingOnClickListener ignores a second click that follows the first too quickly.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onDoneClicked();
			}
		});
	}

	/**
	 * Only the view fields are cleared; the done button keeps its listener.
	 */
	@Override public void unbind(T target) {
		target.coordinatorLayout = null;
		target.searchResultRecyclerView = null;
	}
}
