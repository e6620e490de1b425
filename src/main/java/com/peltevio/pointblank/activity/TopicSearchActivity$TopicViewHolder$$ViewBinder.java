/*
 * Fills a topic row holder's three fields from its row view: the title text, the subtitle text and
 * the check image. Each is found by id and cast to the field's type.
 */
package com.peltevio.pointblank.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class TopicSearchActivity$TopicViewHolder$$ViewBinder<T extends com.peltevio.pointblank.activity.TopicSearchActivity.TopicViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title_text, "field 'topicTextView'");
		target.topicTextView = finder.castView(view, R.id.title_text, "field 'topicTextView'");
		// The subtitle view is the one TopicViewHolder.bind fills with a follower count or the
		// create-topic label.
		view = finder.findRequiredView(source, R.id.subtitle_text, "field 'followerText'");
		target.followerText = finder.castView(view, R.id.subtitle_text, "field 'followerText'");
		view = finder.findRequiredView(source, R.id.check_image, "field 'checkImage'");
		target.checkImage = finder.castView(view, R.id.check_image, "field 'checkImage'");
	}

	/**
	 * Unbind nulls all three fields, so the holder stops referencing the row's views.
	 */
	@Override public void unbind(T target) {
		target.topicTextView = null;
		target.followerText = null;
		target.checkImage = null;
	}
}
