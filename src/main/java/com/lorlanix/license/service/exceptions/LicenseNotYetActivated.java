/*
 * Subtype of LicenseException that offers only a message constructor, with no cause variant.
 */
package com.lorlanix.license.service.exceptions;

public class LicenseNotYetActivated extends LicenseException {

    public LicenseNotYetActivated(String message) {
        super(message);
    }

}
