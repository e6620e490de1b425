/*
 * Event wrapping one Topic, set in the constructor and exposed through getTopic.
 */
package com.peltevio.pointblank.event;

import com.peltevio.pointblank.model.Topic;

public class TopicUpdatedEvent {
	private Topic topic;

	public TopicUpdatedEvent(Topic topic) {
		this.topic = topic;
	}

	public Topic getTopic() {
		return topic;
	}
}
