/*
 * Pairs a Topic with an optional IQuestion context, both fixed at construction and exposed through
 * getters.
 */
package com.peltevio.pointblank.event.action;

import android.support.annotation.Nullable;

import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.interfaces.IQuestion;

public class ActionTopicClicked {
	Topic topic;
	IQuestion context;

	public ActionTopicClicked(Topic topic, @Nullable IQuestion context) {
		this.topic = topic;
		this.context = context;
	}

	public Topic getTopic() {
		return topic;
	}

	/**
	 * Null when the event was built without a question context.
	 */
	@Nullable
	public IQuestion getContext() {
		return context;
	}
}
