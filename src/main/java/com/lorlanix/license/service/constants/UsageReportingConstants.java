/*
 * Four codes, each string equal to its own constant's name, so a returned text can be matched back
 * to its constant by name.
 */
package com.lorlanix.license.service.constants;

public class UsageReportingConstants {
    public static final String LICENSE_NOT_FOUND = "LICENSE_NOT_FOUND";
    public static final String ORGANIZATION_LICENSE_MISMATCH = "ORGANIZATION_LICENSE_MISMATCH";
    public static final String ORGANIZATION_DEPLOYMENT_MISMATCH = "ORGANIZATION_DEPLOYMENT_MISMATCH";
    public static final String DEPLOYMENT_LICENSE_MISMATCH = "DEPLOYMENT_LICENSE_MISMATCH";
}
