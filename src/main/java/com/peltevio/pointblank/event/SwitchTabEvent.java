/*
 * Event carrying one int screen value, stored at construction and read through getScreen.
 */
package com.peltevio.pointblank.event;

public class SwitchTabEvent {
	private int screenConstant;

	public SwitchTabEvent(int screen) {
		this.screenConstant = screen;
	}

	public int getScreen() {
		return screenConstant;
	}
}
