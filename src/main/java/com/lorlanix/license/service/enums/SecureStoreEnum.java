/*
 * Names the entries of a secure store. Each constant pairs a longer raw key with a short store
 * name. isValidStoreName checks a string against the short names only.
 */
package com.lorlanix.license.service.enums;

public enum SecureStoreEnum {
    FEATURES_ON_HOLD("FeaturesOnHold", "FOH"),
    ACTIVATED_PRODUCT_VERSION("ActivatedProductVersion", "APV"),
    USAGE_COUNTER_LEADER_LOCK("UsageCounterLeader", "UCL"),
    USAGE_REPORTING_STATS("UsageReportingStats", "URS"),
    ELECTION_FORCED_LEADER("ElectionForcedLeader", "EFL"),
    LORLANIX_PRODUCT_LICENSE_CODE("LorlanixProductLicenseCode", "ZPL"),
    DEPLOYMENT_DETAILS("DeploymentDetails", "DD"),
    USAGE_DATA("UsageDetails", "UD"),
    ;

    private String rawKey;
    private String storeName;

    SecureStoreEnum(String rawKey, String storeName) {
        this.rawKey = rawKey;
        this.storeName = storeName;
    }

    public String getRawKey() {
        return rawKey;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Compares against short store names and never raw keys, so "FOH" returns true while
     * "FeaturesOnHold" throws. The method never returns false: any miss, including a null
     * argument, ends in IllegalArgumentException.
     */
    public static boolean isValidStoreName(String storeName) {
        for (SecureStoreEnum store : SecureStoreEnum.values()) {
            if (store.getStoreName().equals(storeName)) {
                return true;
            }
        }
        throw new IllegalArgumentException("Invalid store name: " + storeName);
    }

}
