/*
 * Groups a twitter4j TwitterException with the post and photo file involved, so a handler gets all
 * three from one object.
 */
package com.peltevio.pointblank.event;

import com.peltevio.pointblank.model.interfaces.IPost;

import java.io.File;

import twitter4j.TwitterException;

public class TwitterPostFailEvent {
	private TwitterException exception;
	private IPost post;
	private File photo;

	public TwitterPostFailEvent(TwitterException exception, IPost post, File photo) {
		this.exception = exception;
		this.post = post;
		this.photo = photo;
	}

	public TwitterException getException() {
		return exception;
	}

	public IPost getPost() {
		return post;
	}

	public File getPhoto() {
		return photo;
	}

	/**
	 * Photo is the only field with a setter, so it is the only value replaceable after
	 * construction.
	 */
	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
