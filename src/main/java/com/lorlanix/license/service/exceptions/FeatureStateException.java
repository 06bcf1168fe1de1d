/*
 * Subtype of LicenseException that passes a message, and optionally a cause, unchanged to its
 * parent constructors.
 */
package com.lorlanix.license.service.exceptions;

public class FeatureStateException extends LicenseException {

    public FeatureStateException(String message) {
        super(message);
    }

    public FeatureStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
