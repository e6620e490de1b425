/*
 * Post action built from the post alone, or from the post plus views paired with their transition
 * names.
 */
package com.peltevio.pointblank.event.action;

import android.view.View;

import com.peltevio.pointblank.model.interfaces.IPost;

public class ActionReplyClicked extends BasePostAction {
	public ActionReplyClicked(IPost post) {
		super(post);
	}

	public ActionReplyClicked(IPost post, View... views) {
		super(post, views);
	}
}
