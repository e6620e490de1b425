/*
 * Question action built only from the question, so getViews returns null.
 */
package com.peltevio.pointblank.event.action;

import com.peltevio.pointblank.model.interfaces.IQuestion;

public class ActionQuestionDeleted extends BaseQuestionAction {
	public ActionQuestionDeleted(IQuestion question) {
		super(question);
	}
}
