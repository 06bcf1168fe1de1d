/*
 * Carries the license ID, activation ID and deployment name that fetchDeployment posts. It is a
 * plain bean with only a no-argument constructor, so each field stays null until its setter runs.
 */
package com.lorlanix.license.service.request;

public class DeploymentRequest {

    private String licenseId;

    private String activationId;

    private String deploymentName;

    public DeploymentRequest() {}

    public String getLicenseId() {
        return licenseId;
    }

    public String getActivationId() {
        return activationId;
    }

    public String getDeploymentName() {
        return deploymentName;
    }

    public void setLicenseId(final String licenseId) {
        this.licenseId = licenseId;
    }

    public void setActivationId(final String activationId) {
        this.activationId = activationId;
    }

    public void setDeploymentName(final String deploymentName) {
        this.deploymentName = deploymentName;
    }
}
