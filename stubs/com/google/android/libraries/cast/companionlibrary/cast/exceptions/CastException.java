package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library (served by no registry): thrown by the cast manager
 * when a cast operation fails.
 */
public class CastException extends Exception {
    public CastException() {
    }

    public CastException(String message) {
        super(message);
    }
}
