/*
 * Subtype of LicenseException that passes a message, and optionally a cause, unchanged to its
 * parent constructors.
 */
package com.lorlanix.license.service.exceptions;

public class LicenseSecureDataException extends LicenseException {

    public LicenseSecureDataException(String message) {
        super(message);
    }

    public LicenseSecureDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
