package com.peltevio.pointblank.event;

import c.a.a_2;

import com.peltevio.pointblank.model.interfaces.IPost;

public class PostUpdatedEvent {
	private final int clientPostId;
	private final IPost post;

	public PostUpdatedEvent(int clientPostId, IPost post) {

		// -1 is passed to a_2.a, but the event is still built with it.
		if (clientPostId == -1) {
			a_2.a(new RuntimeException());
		}

		this.clientPostId = clientPostId;
		// post is stored as given, with no null check.
		this.post = post;
	}

	public int getClientPostId() {
		return clientPostId;
	}

	public IPost getPost() {
		return post;
	}
}
