package com.peltevio.pointblank.exception;

import android.support.annotation.Nullable;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;

public class APIException extends Exception {
    @Nullable
    private final String displayErrorMessage;

    public APIException(@Nullable String displayErrorMessage) {
        this.displayErrorMessage = displayErrorMessage;
    }

    /**
     * Falls back to the localized internal-server-error text when the message is null or empty, so
     * callers always get something to show.
     */
    public String getDisplayErrorMessage() {
        return displayErrorMessage == null || displayErrorMessage.isEmpty()
                ? PointBlankApplication.getInstance().getApplicationContext().getString(R.string.an_internal_server_error_occurred)
                : displayErrorMessage;
    }
}
