/*
 * Subtype of LicenseException that passes a message, and optionally a cause, unchanged to its
 * parent constructors.
 */
package com.lorlanix.license.service.exceptions;

public class UsageReportingException extends LicenseException {

    public UsageReportingException(String message) {
        super(message);
    }

    public UsageReportingException(String message, Throwable cause) {
        super(message, cause);
    }
}
