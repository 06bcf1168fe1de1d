/*
 * Checked LicenseException subtype with no state of its own, so only its type sets it apart.
 */
package com.lorlanix.license.service.exceptions;

public class InvalidLicenseException extends LicenseException {

    public InvalidLicenseException(String message) {
        super(message);
    }

    public InvalidLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
