package com.lorlanix.license.service.response;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
//LicenseInfoResponse Object to populate the Response body while fetching license info
public class LicenseInfoResponse {
    /**
     * The all-args constructor follows field order, so reordering these changes its parameters.
     */
    private String licenseId;
    private String activatedProductVersion;
    /**
     * Keyed by string; null when built with the no-args constructor until a setter fills it.
     */
    private Map<String, FeatureStatus> licenseFeatureDetails;
    private Map<String, String> licenseActivationDetails;

    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    /* FeatureStatus Object to populate the Response body while fetching license info
       for each feature */
    public static class FeatureStatus {
        private String statusMsg;
        private int statusCode;
        /**
         * Limits travel as strings, not numbers, so callers parse and format them.
         */
        private String totalLimit;
        private String usedLimit;
        private String storeValue;
    }
}
