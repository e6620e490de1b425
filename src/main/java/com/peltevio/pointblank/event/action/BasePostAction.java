/*
 * Base for post events. Holds the post and, optionally, pairs of views with their transition
 * names, which subclasses expose through getViews.
 */
package com.peltevio.pointblank.event.action;

import android.os.Build;
import android.view.View;

import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.util.ViewPair;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePostAction {
	IPost post;
	List<ViewPair> viewPairs;

	BasePostAction(IPost post) {
		this.post = post;
	}

	BasePostAction(IPost post, View... views) {
		this.post = post;

		// View.getTransitionName needs API 21 (Lollipop). Below that, or with a null array,
		// viewPairs stays null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || views == null) {
			return;
		}

		viewPairs = new ArrayList<>();
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			ViewPair pair = new ViewPair(view, view.getTransitionName());
			this.viewPairs.add(pair);
		}
	}

	public IPost getPost() {
		return post;
	}

	/**
	 * Null unless the views constructor ran on Lollipop or later with a non-null array. A call
	 * with no views gives an empty list.
	 */
	public List<ViewPair> getViews() {
		return viewPairs;
	}
}
