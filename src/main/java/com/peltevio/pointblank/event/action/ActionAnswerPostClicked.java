/*
 * Post action built without views, so getViews returns null.
 */
package com.peltevio.pointblank.event.action;

import com.peltevio.pointblank.model.interfaces.IPost;

public class ActionAnswerPostClicked extends BasePostAction {
	public ActionAnswerPostClicked(IPost post) {
		super(post);
	}
}
