/*
 * Maps the numeric status codes returned for feature checks to named constants, each carrying a
 * readable message. Codes cover both failure outcomes (negative values) and success or
 * informational outcomes (zero and positive values). fromStatusCode turns a raw integer code back
 * into its constant.
 */
package com.lorlanix.license.service.enums;

import java.util.Arrays;

public enum NalFeatureStatus {
    FEATURE_POOL_SIZE_MAY_EXCEED(-7000, "attempted pool size not available"),
    FEATURE_POOL_SIZE_AVAILABLE(700, "attempted pool size available"),
    FEATURE_IN_GRACE_PERIOD(11, "Feature is in grace period"),
    NSL_LICENSE_EXPIRED(-1100, "NSL license expired"),
    NSL_DAEMON_IS_EMPTY(-1118, "Daemon's return is empty"),
    DAEMON_INFO_NOT_SET(-1132, "Daemon info not set"),
    ENTITLEMENT_NOT_FOUND(-1096, "Entitlement not found or disabled"),
    FEATURE_STATUS_EMPTY(-6, "Feature pool empty"),
    FEATURE_STATUS_EXPIRED(-5, "Feature requested but license expired"),
    FEATURE_STATUS_UNAUTHORIZED(-4, "Feature not authorized for use"),
    FEATURE_STATUS_DENIED(-3, "Feature request denied"),
    FEATURE_STATUS_UNKNOWN(-2, "Unknown Feature requested"),
    FEATURE_STATUS_ERROR(-1, "Error check function return"),
    FEATURE_STATUS_UNSET(0, "Status Undefined"),
    FEATURE_STATUS_AUTHORIZED(1, "Feature authorized for use"),
    UNKOWN_FEATURE(-1135, "Unknown feature"),
    INVALID_ENCRYPTION_METHOD(-2023, "invalid encryption method");

    private int statusCode;
    private String statusMsg;

    NalFeatureStatus(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    /**
     * Scans all constants and compares codes exactly. For example, -4 yields
     * FEATURE_STATUS_UNAUTHORIZED and 1 yields FEATURE_STATUS_AUTHORIZED. Every code is unique, so
     * the first match is the only match.
     */
    public static NalFeatureStatus fromStatusCode(int value) {
        for (NalFeatureStatus nalFeatureStatus : values()) {
            if (nalFeatureStatus.statusCode == value) {
                return nalFeatureStatus;
            }
        }
        // A code with no constant, such as 2, throws rather than defaulting to
        // FEATURE_STATUS_UNSET. Callers handling arbitrary codes must therefore catch
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(values()));
    }
}
