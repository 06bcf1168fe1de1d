/*
 * Mutable bean for the usage payload posted to the usage endpoint. It holds a data string, the
 * deployment, license, activation and organization identifiers, a version and a deployment name,
 * with previous license and activation IDs kept alongside the current ones. Every field is a
 * nullable string with a plain getter and setter.
 */
package com.lorlanix.license.service.request;

public class UsageDataRequest {

    /**
     * Stored exactly as given. Nothing in this class checks its format or size.
     */
    private String data;

    private String deploymentUuid;

    private String licenseId;

    private String activationId;

    private String previousLicenseId;

    private String previousActivationId;

    private String organizationId;

    private String version;

    private String deploymentName;

    /**
     * This is the only constructor, so every field starts null. FailedUsageRecord and
     * UsageDataRecord call it implicitly and then fill their copies through the setters below.
     */
    public UsageDataRequest() {}

    public String getData() {
        return data;
    }

    public String getDeploymentUuid() {
        return deploymentUuid;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getActivationId() {
        return activationId;
    }

    public String getPreviousLicenseId() {
        return previousLicenseId;
    }

    public String getPreviousActivationId() {
        return previousActivationId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getVersion() {
        return version;
    }

    public String getDeploymentName() {
        return deploymentName;
    }

    /**
     * Each setter stores the reference without trimming or checking. Passing null clears the
     * field.
     */
    public void setData(final String data) {
        this.data = data;
    }

    public void setDeploymentUuid(final String deploymentUuid) {
        this.deploymentUuid = deploymentUuid;
    }

    public void setLicenseId(final String licenseId) {
        this.licenseId = licenseId;
    }

    public void setActivationId(final String activationId) {
        this.activationId = activationId;
    }

    public void setPreviousLicenseId(final String previousLicenseId) {
        this.previousLicenseId = previousLicenseId;
    }

    public void setPreviousActivationId(final String previousActivationId) {
        this.previousActivationId = previousActivationId;
    }

    public void setOrganizationId(final String organizationId) {
        this.organizationId = organizationId;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setDeploymentName(final String deploymentName) {
        this.deploymentName = deploymentName;
    }
}
