/*
 * Subtype of LicenseException that passes a message, and optionally a cause, unchanged to its
 * parent constructors.
 */
package com.lorlanix.license.service.exceptions;

public class LicenseStateException extends LicenseException {

    public LicenseStateException(String message) {
        super(message);
    }

    public LicenseStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
