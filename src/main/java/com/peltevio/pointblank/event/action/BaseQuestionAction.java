/*
 * Base for question events. Holds the question and, optionally, pairs of views with their
 * transition names, which subclasses expose through getViews.
 */
package com.peltevio.pointblank.event.action;

import android.os.Build;
import android.view.View;

import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.util.ViewPair;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuestionAction {
	IQuestion question;
	List<ViewPair> viewPairs;

	BaseQuestionAction(IQuestion question) {
		this.question = question;
	}

	BaseQuestionAction(IQuestion question, View... views) {
		this.question = question;

		// View.getTransitionName needs API 21 (Lollipop). Below that, or with a null array,
		// viewPairs stays null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || views == null) {
			return;
		}

		viewPairs = new ArrayList<>();
		// Each element is dereferenced, so every view passed must be non-null.
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			ViewPair pair = new ViewPair(view, view.getTransitionName());
			this.viewPairs.add(pair);
		}
	}

	public IQuestion getQuestion() {
		return question;
	}

	/**
	 * Null unless the views constructor ran on Lollipop or later with a non-null array. Zero views
	 * give an empty list.
	 */
	public List<ViewPair> getViews() {
		return viewPairs;
	}
}
