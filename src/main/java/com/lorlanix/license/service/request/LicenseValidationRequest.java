/*
 * Holds the activated license code, a new license code, a version and a device ID as nullable
 * strings. They are set through setters after construction, with no checks on format or emptiness.
 */
package com.lorlanix.license.service.request;

public class LicenseValidationRequest  {

    private String activatedLicenseCode;

    private String newLicenseCode;

    private String version;

    private String deviceId;

    /**
     * This is the only constructor, so every field starts null and callers must set each value
     * they need.
     */
    public LicenseValidationRequest() {}

    public String getActivatedLicenseCode() {
        return activatedLicenseCode;
    }

    public String getNewLicenseCode() {
        return newLicenseCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setActivatedLicenseCode(final String activatedLicenseCode) {
        this.activatedLicenseCode = activatedLicenseCode;
    }

    public void setNewLicenseCode(final String newLicenseCode) {
        this.newLicenseCode = newLicenseCode;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
}
