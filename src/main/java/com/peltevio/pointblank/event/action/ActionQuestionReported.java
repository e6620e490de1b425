/*
 * Question action with two constructors: question only, leaving view pairs null, or question plus
 * views paired with their transition names.
 */
package com.peltevio.pointblank.event.action;

import android.view.View;

import com.peltevio.pointblank.model.interfaces.IQuestion;

public class ActionQuestionReported extends BaseQuestionAction {
	public ActionQuestionReported(IQuestion question) {
		super(question);
	}

	public ActionQuestionReported(IQuestion question, View... views) {
		super(question, views);
	}
}
