/*
 * Finds the header row's text view by id and stores it in the holder's textView; unbind clears
 * that reference so the holder no longer points at the row view.
 */
package com.peltevio.pointblank.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicSearchActivity$HeaderViewHolder$$ViewBinder<T extends com.peltevio.pointblank.activity.TopicSearchActivity.HeaderViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.text, "field 'textView'");
		target.textView = finder.castView(view, R.id.text, "field 'textView'");
	}

	@Override public void unbind(T target) {
		target.textView = null;
	}
}
