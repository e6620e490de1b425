package com.peltevio.pointblank.exception;

/**
 * Carries no message; callers tell this case apart by its type alone.
 */
public class APIDisabledException extends Exception {
}
