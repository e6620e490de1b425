/*
 * Gives each sort order a localized label, looked up from string resources through a Context, and
 * a fixed token to send to the server.
 */
package com.peltevio.pointblank.enums;

import android.content.Context;

import com.peltevio.pointblank.R;

public enum SortType {
	TRENDING(R.string.trending, "best"),
	POPULAR(R.string.popular, "top"),
	NEW(R.string.New, "recent");
	
	private int resId;
	private String serverString;
	
	private SortType(int displayResId, String serverString) {
		this.resId = displayResId;
		this.serverString = serverString;
	}
	
	/**
	 * The label follows the resources, and so the language, of the Context passed in.
	 */
	public String getDisplayString(Context context) {
		return context.getString(resId);
	}
	
	public String getServerString() {
		return serverString;
	}
}
