/*
 * Pairs each activation-rule outcome with a negative numeric code and a fixed message. No lookup
 * method exists, so callers read the values through the getters.
 */
package com.lorlanix.license.service.enums;

public enum ActivationRuleStatus {

    /**
     * All five codes are distinct, so a code identifies exactly one constant.
     */
    FEATURE_USAGE_RULE(-401, "INVALID LICENSE USAGE LIMIT"),
    RULES_VALIDATION_EXCEPTION(-499, "ERROR OCCURRED WHILE EXECUTING VALIDATION"),
    LICENSE_NOT_VALID(-1, "LICENSE IS NOT VALID"),
    INVALID_LICENSE_CODE(-450, "LICENSE CODE IS INVALID"),
    LICENSE_SERVER_UNREACHABLE(-451, "LICENSE SERVER IS UNREACHABLE");

    private int statusCode;
    private String statusMsg;

    ActivationRuleStatus(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
