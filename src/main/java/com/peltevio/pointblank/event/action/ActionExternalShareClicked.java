/*
 * Post action built only from the post, so getViews returns null.
 */
package com.peltevio.pointblank.event.action;

import com.peltevio.pointblank.model.interfaces.IPost;

public class ActionExternalShareClicked extends BasePostAction {
	public ActionExternalShareClicked(IPost post) {
		super(post);
	}
}
