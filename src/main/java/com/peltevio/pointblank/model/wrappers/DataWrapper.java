package com.peltevio.pointblank.model.wrappers;

/**
 * Envelope of every v2 API response. Field names match the JSON keys. An error_code of 0 means
 * success; any other code comes with a message meant for the user.
 */
public class DataWrapper<T> {
    T data;
    int error_code;
    String message;

    public DataWrapper() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }
}
