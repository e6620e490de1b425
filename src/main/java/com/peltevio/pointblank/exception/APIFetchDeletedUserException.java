package com.peltevio.pointblank.exception;

/**
 * Subtype of APIException, so handlers can single out this case by type.
 */
public class APIFetchDeletedUserException extends APIException {
    public APIFetchDeletedUserException(String displayErrorMessage) {
        super(displayErrorMessage);
    }
}
