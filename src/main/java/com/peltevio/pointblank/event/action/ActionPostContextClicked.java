/*
 * Link action that only passes its link string to BaseLinkAction.
 */
package com.peltevio.pointblank.event.action;

public class ActionPostContextClicked extends BaseLinkAction {
	public ActionPostContextClicked(String link) {
		super(link);
	}
}
