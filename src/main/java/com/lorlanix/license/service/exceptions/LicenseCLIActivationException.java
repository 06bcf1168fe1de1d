/*
 * Subtype of LicenseException with two constructors, one taking a message and one taking a message
 * plus a wrapped cause.
 */
package com.lorlanix.license.service.exceptions;

public class LicenseCLIActivationException extends LicenseException {

    public LicenseCLIActivationException(String message) {
        super(message);
    }

    public LicenseCLIActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
