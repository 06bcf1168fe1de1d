/*
 * STAND-IN for Nalpeiron's Java library (com.nalpeiron.nalplibrary), which no registry serves.
 * The error that the stand-in's calls throw: a code and the stand-in's message for it.
 */
package com.nalpeiron.nalplibrary;

public class nalpError extends RuntimeException {

    private final int errorCode;
    private final String errorMessage;

    public nalpError(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
