package com.peltevio.pointblank.exception;

import java.io.IOException;

/**
 * Extends IOException, so any catch of IOException also catches this.
 */
public class LocationServiceException extends IOException {
    public LocationServiceException(String message) {
        super(message);
    }
}
