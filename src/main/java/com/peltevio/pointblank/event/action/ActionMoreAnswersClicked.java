/*
 * Post action built only from the post, so getViews returns null.
 */
package com.peltevio.pointblank.event.action;

import com.peltevio.pointblank.model.interfaces.IPost;

public class ActionMoreAnswersClicked extends BasePostAction {
	public ActionMoreAnswersClicked(IPost post) {
		super(post);
	}
}
