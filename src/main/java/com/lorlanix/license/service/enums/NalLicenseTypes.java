/*
 * Maps numeric license type codes to string names for four license kinds. fromLicenseTypeCode
 * turns a code back into its constant, and the getters expose both values.
 */
package com.lorlanix.license.service.enums;

import java.util.Arrays;

public enum NalLicenseTypes {

    PERPETUAL(3, "perpetual"),
    EXPIRATION_DATE(5, "expirationDate"),
    PERPETUAL_LAN_DAEMON(7, "perpetualOfflineLicense"),
    LAN_DAEMON(8, "offlineLicense");

    private int licenseTypeCode;
    private String licenseType;

    NalLicenseTypes(int licenseTypeCode, String licenseType) {
        this.licenseTypeCode = licenseTypeCode;
        this.licenseType = licenseType;
    }

    public int getLicenseTypeCode() {
        return licenseTypeCode;
    }

    public String getLicenseType() {
        return licenseType;
    }

    /**
     * Returns the constant whose code equals value, so 7 gives PERPETUAL_LAN_DAEMON. An unmatched
     * code such as 4 throws IllegalArgumentException that lists the constants by name, instead of
     * returning null.
     */
    public static NalLicenseTypes fromLicenseTypeCode(int value) {
        for (NalLicenseTypes nalLicenseTypes : NalLicenseTypes.values()) {
            if (nalLicenseTypes.licenseTypeCode == value) {
                return nalLicenseTypes;
            }
        }
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(NalLicenseTypes.values()));
    }
}
