/*
 * Wraps a usage request with a flag for whether its post succeeded, plus a text timestamp of when
 * the record was built.
 */
package com.lorlanix.license.service.request;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class UsageDataRecord extends UsageDataRequest {

    private String recordedAt;

    private Boolean isSuccessfullyPosted;

    /**
     * The pattern gives local 24-hour time to the second, with no zone or offset. Two records
     * built in the same second therefore get equal strings.
     */
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Copies the nine parent fields and stamps recordedAt with the system clock's local time at
     * construction. isSuccessfullyPosted is a Boolean, so it may be null.
     */
    public UsageDataRecord(UsageDataRequest request, Boolean isSuccessfullyPosted) {
        this.setData(request.getData());
        this.setDeploymentUuid(request.getDeploymentUuid());
        this.setLicenseId(request.getLicenseId());
        this.setActivationId(request.getActivationId());
        this.setPreviousLicenseId(request.getPreviousLicenseId());
        this.setPreviousActivationId(request.getPreviousActivationId());
        this.setOrganizationId(request.getOrganizationId());
        this.setVersion(request.getVersion());
        this.setDeploymentName(request.getDeploymentName());
        this.isSuccessfullyPosted = isSuccessfullyPosted;
        this.recordedAt = LocalDateTime.now().format(FORMATTER);
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public Boolean getIsSuccessfullyPosted() {
        return isSuccessfullyPosted;
    }

    public void setRecordedAt(final String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setIsSuccessfullyPosted(final Boolean isSuccessfullyPosted) {
        this.isSuccessfullyPosted = isSuccessfullyPosted;
    }

    /**
     * Unlike the copying constructor, this one leaves recordedAt and the flag null.
     */
    public UsageDataRecord() {}

    @Override
    public String toString() {
        return "UsageDataRecord(" +
                "recordedAt=" + this.getRecordedAt() + ", " +
                "isSuccessfullyPosted=" + this.getIsSuccessfullyPosted() +
                ")";
    }
}
