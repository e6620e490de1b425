package com.peltevio.pointblank.event;

import timber.log.Timber;

import com.peltevio.pointblank.model.interfaces.IPost;

public class PostUpdatedEvent {
	private final int clientPostId;
	private final IPost post;

	public PostUpdatedEvent(int clientPostId, IPost post) {

		// -1 is passed to Timber.e, but the event is still built with it.
		if (clientPostId == -1) {
			Timber.e(new RuntimeException());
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
