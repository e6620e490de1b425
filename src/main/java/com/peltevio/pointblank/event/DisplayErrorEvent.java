/*
 * Wraps one error message, annotated non-null, set at construction and read through a getter.
 */
package com.peltevio.pointblank.event;

import android.support.annotation.NonNull;

public final class DisplayErrorEvent {
	@NonNull
	private String errorMessage;

	public DisplayErrorEvent(@NonNull String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
