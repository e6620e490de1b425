// Stand-in for the app's REST backend, which can't be had here: an error a handler raises. The
// router answers it with the HTTP status and the app's error envelope
// {"error_code": <code>, "message": <text>}.
package com.peltevio.pointblank.backend.http;

public class ApiException extends Exception {

    public static final int BAD_REQUEST = 400;
    public static final int NOT_LOGGED_IN = 401;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;

    private final int status;
    private final int errorCode;

    /**
     * The error code in the envelope is the HTTP status.
     */
    public ApiException(int status, String message) {
        this(status, status, message);
    }

    public ApiException(int status, int errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
