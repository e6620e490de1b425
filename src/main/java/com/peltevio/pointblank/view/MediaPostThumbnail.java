/*
 * Shows a post's image thumbnail from one inflated layout, with a video indicator and an
 * explicit-content mask whose visibility callers toggle.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MediaPostThumbnail extends FrameLayout {

	SimpleDraweeView mImage;
	ImageView mVideoIndicator;
	FrameLayout mExplicit;

	public MediaPostThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.media_post_thumbnail, this);

		mImage = (SimpleDraweeView) findViewById(R.id.mediaPost_imageView);
		mVideoIndicator = (ImageView) findViewById(R.id.media_post_video_indicator);
		mExplicit = (FrameLayout) findViewById(R.id.explicit_image_mask);
	}

	/**
	 * A null URI hides the image view; requestLayout re-measures after the visibility change.
	 */
	public void setImageURI(Uri uri) {
		if(uri == null) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
		}
		mImage.setImageURI(uri);
		requestLayout();
	}

	/** Determines if the image in the MediaPostThumbnail view is a video or not */
	public void isVideo(boolean isIt) {
		// Taps on the indicator go to the image through performClick, so the image's own listener
		// handles them; the listener is set even when the indicator is hidden.
		mVideoIndicator.setVisibility(isIt ? View.VISIBLE : View.GONE);
		mVideoIndicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage.performClick();
			}
		});
	}

	public void setExplicit(boolean isExplicit) {
		mExplicit.setVisibility(isExplicit ? VISIBLE : GONE);
	}
}
