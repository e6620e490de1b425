/*
 * Binds the capture fragment's preview, photo button, video button and video container to views in
 * the inflated layout by id, casting each one to its field type. unbind nulls those four fields,
 * which the fragment triggers in onDestroyView.
 */
package com.peltevio.pointblank.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ChatImageSelectedPreview;

public class ChatCaptureFragment$$ViewBinder<T extends ChatCaptureFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Every view here is required, so a layout without image_preview, photo_btn, video_btn or
		// take_video_container fails during bind and names the field.
		view = finder.findRequiredView(source, R.id.image_preview, "field 'mPreview'");
		target.mPreview = (ChatImageSelectedPreview) finder.castView(view, R.id.image_preview, "field 'mPreview'");
		view = finder.findRequiredView(source, R.id.photo_btn, "field 'mPhotoBtn'");
		target.mPhotoBtn = (ImageButton) finder.castView(view, R.id.photo_btn, "field 'mPhotoBtn'");
		view = finder.findRequiredView(source, R.id.video_btn, "field 'mVideoBtn'");
		target.mVideoBtn = (ImageButton) finder.castView(view, R.id.video_btn, "field 'mVideoBtn'");
		view = finder.findRequiredView(source, R.id.take_video_container, "field 'mTakeVideoContainer'");
		target.mTakeVideoContainer = (FrameLayout) finder.castView(view, R.id.take_video_container, "field 'mTakeVideoContainer'");
	}

	@Override
	public void unbind(T target) {
		target.mPreview = null;
		target.mPhotoBtn = null;
		target.mVideoBtn = null;
		target.mTakeVideoContainer = null;
	}
}
