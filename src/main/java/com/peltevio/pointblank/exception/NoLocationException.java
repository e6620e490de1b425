package com.peltevio.pointblank.exception;

/**
 * No message or fields; it is distinguished only by its type.
 */
public class NoLocationException extends Exception {
}
