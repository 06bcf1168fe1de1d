/*
 * Lists license field keys, each bound to an external string identifier held in nalpeironId.
 * fromValue resolves an identifier back to its constant, and toString prints the identifier
 * instead of the constant name.
 */
package com.lorlanix.license.service.enums;

import java.util.Arrays;

public enum ApplicationAgilityFields {
    ISSUED_TO_EMAIL("IssuedToEmail"),
    LORLANIX_VERSION("LorlanixVersion"),
    LICENSE_VERSION("LicenseVersion"),
    CREATOR("Creator"),
    KEYSTORE_ID("KeystoreId"),
    VALID_FROM("ValidFrom"),
    LICENSE_ISSUED_ON("IssuedOn"),
    RESELLER_NAME("ResellerName"),
    GRACE_PERIOD_IN_DAYS("GracePeriodInDays"),
    ISSUED_TO_NAME("IssuedToName"),
    INSTALL_TYPE("InstallType"),
    SIGNATURE("Signature"),
    SIGNATURE_FIELDS("SignatureFields"),
    FEATURE_ON_HOLD_DAYS("FeatureOnHoldDays"),
    PACKAGE_USAGE_REPORTING_ENABLED("PUReportingEnabled"),
    PACKAGE_USAGE_REPORTING_SCHEDULE("PUReportingSchedule");


    private String nalpeironId;

    ApplicationAgilityFields(String nalpeironId) {
        this.nalpeironId = nalpeironId;
    }

    public String getNalpeironId() {
        return nalpeironId;
    }

    /**
     * Does a linear scan with a case-insensitive match. For example, "pureportingenabled" resolves
     * to PACKAGE_USAGE_REPORTING_ENABLED, while an unknown value or null matches nothing and falls
     * through to the throw.
     */
    public static ApplicationAgilityFields fromValue(String value) {
        for (ApplicationAgilityFields agilityNames : values()) {
            if (agilityNames.nalpeironId.equalsIgnoreCase(value)) {
                return agilityNames;
            }
        }
        // Because toString is overridden, the allowed-values list shows identifiers such as
        // IssuedToEmail rather than constant names.
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(values()));
    }

    @Override
    public String toString() {
        return this.nalpeironId;
    }
}
