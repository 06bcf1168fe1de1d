/*
 * Checked LicenseException subtype with no fields or behaviour; its constructors only pass message
 * and cause up.
 */
package com.lorlanix.license.service.exceptions;

public class LicenseActivationException extends LicenseException {

    public LicenseActivationException(String message) {
        super(message);
    }

    public LicenseActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
