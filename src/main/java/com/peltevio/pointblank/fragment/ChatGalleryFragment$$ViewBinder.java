/*
 * Binds the gallery fragment's RecyclerView and preview to the views with ids media_rv and
 * image_preview, casting each to its field type. unbind clears both fields again.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ChatImageSelectedPreview;

public class ChatGalleryFragment$$ViewBinder<T extends ChatGalleryFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Both lookups are required, so a missing id fails here.
		view = finder.findRequiredView(source, R.id.media_rv, "field 'mRecyclerView'");
		target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.media_rv, "field 'mRecyclerView'");
		view = finder.findRequiredView(source, R.id.image_preview, "field 'mPreview'");
		target.mPreview = (ChatImageSelectedPreview) finder.castView(view, R.id.image_preview, "field 'mPreview'");
	}

	@Override
	public void unbind(T target) {
		target.mRecyclerView = null;
		target.mPreview = null;
	}
}
