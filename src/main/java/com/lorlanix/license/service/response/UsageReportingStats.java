package com.lorlanix.license.service.response;

import lombok.Data;

@Data
//UsageReportingStats Object to populate the Response body while getting usage report stats
public class UsageReportingStats {
    private boolean usageReportingStatsSavedInLDS;
    private String lastReportingCycleLorlanixId;
    private boolean lastReportingCycleSuccessful;
    private String lastReportingCycleDuration;
    private String currentLicenseLeader;
    private String usageReportingCycleType;
    /**
     * Times are plain strings; their format is whatever the filler writes.
     */
    private String nextRunTime;
    private String lastRunTime;
    private String forcedLeaderLorlanixId;
}
