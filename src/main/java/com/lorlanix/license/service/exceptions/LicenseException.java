package com.lorlanix.license.service.exceptions;

/**
 * Checked base type of the service's licence errors; LicenseExceptionController turns it into a
 * JSON error.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
