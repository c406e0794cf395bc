package com.renrivik.hsy.core.mpk;

/**
 * The runner APK can't be read, or holds no MPK slices.
 */
public final class MpkException extends Exception {
    private static final long serialVersionUID = 1L;

    public MpkException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
