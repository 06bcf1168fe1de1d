/*
 * Builds a usage request copied from another UsageDataRequest, plus a run date string;
 * postFailedUsageData posts it.
 */
package com.lorlanix.license.service.request;

public class FailedUsageRecord extends UsageDataRequest {

    private String runDate;

    /**
     * Copies all nine parent fields by reference and stores runDate as given, without parsing. A
     * null request throws NullPointerException at the first getter.
     */
    public FailedUsageRecord(UsageDataRequest request, String runDate) {
        this.setData(request.getData());
        this.setDeploymentUuid(request.getDeploymentUuid());
        this.setLicenseId(request.getLicenseId());
        this.setActivationId(request.getActivationId());
        this.setPreviousLicenseId(request.getPreviousLicenseId());
        this.setPreviousActivationId(request.getPreviousActivationId());
        this.setOrganizationId(request.getOrganizationId());
        this.setVersion(request.getVersion());
        this.setDeploymentName(request.getDeploymentName());
        this.runDate = runDate;
    }

    public String getRunDate() {
        return runDate;
    }

    public void setRunDate(final String runDate) {
        this.runDate = runDate;
    }

    /**
     * Leaves every field null for code that fills the record through setters.
     */
    public FailedUsageRecord() {}
}
