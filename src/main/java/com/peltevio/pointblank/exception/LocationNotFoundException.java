package com.peltevio.pointblank.exception;

/**
 * Checked exception whose detail message is passed unchanged to Exception.
 */
public class LocationNotFoundException extends Exception {
    public LocationNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
