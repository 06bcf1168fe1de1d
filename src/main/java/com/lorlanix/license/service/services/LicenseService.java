/*
 * Declares the license operations: activation, certificate exchange between product and network
 * licenses, feature status and pool counts, pooled checkout and release, on-hold feature tracking,
 * offline data export and usage-reporting stats. All methods but the connection-status query
 * declare LicenseException. Most return LicenseServiceResponse. Details, on-hold state, the
 * subscription end date, the on-hold set and usage stats each have their own return type.
 */
package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.model.ActivationInfo;
import com.lorlanix.license.service.response.FeaturesOnHoldResponse;
import com.lorlanix.license.service.response.LicenseInfoResponse;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.UsageReportingStats;

import java.util.List;
import java.util.Set;

public interface LicenseService {
    /**
     * Activation pairs the license code with an ActivationInfo supplied by the caller.
     */
    LicenseServiceResponse activateLicense(String licenseCode, ActivationInfo activationInfo) throws LicenseException;
    LicenseServiceResponse getLicenseStatus(String licenseCode) throws LicenseException;
    /**
     * Takes the product license code and the network license code as two separate arguments.
     */
    LicenseServiceResponse getActivationCertificate(String productLicenseCode, String networkLicenseCode) throws LicenseException;
    /**
     * Uses the same two-code shape as getActivationCertificate.
     */
    LicenseServiceResponse getOfflineDeActivationRequestCertificates(String productLicenseCode, String networkLicenseCode) throws LicenseException;
    /**
     * All four inputs, including the certificate content, the license type and the product
     * version, are passed as plain strings.
     */
    LicenseServiceResponse importActivatedLicenseCertificate(String licenseCode, String activationRequestCertificate, String licenseType, String activatedProductVersion) throws LicenseException;
    LicenseServiceResponse getFeatureStatus(String featureCode) throws LicenseException;
    /**
     * Both overloads take one count, whether given a single feature code or a list of codes.
     */
    LicenseServiceResponse checkoutPool(String featureCode, int amount) throws LicenseException;
    LicenseServiceResponse releasePool(String featureCode, int amount) throws LicenseException;
    LicenseServiceResponse checkoutPool(List<String> featureCodes, int amount) throws LicenseException;
    LicenseServiceResponse releasePool(List<String> featureCodes, int amount) throws LicenseException;
    /**
     * Takes the same list and count as the list overload of checkoutPool.
     */
    LicenseServiceResponse checkPoolCheckoutAttempts(List<String> featureCodes, int amount) throws LicenseException;
    LicenseInfoResponse getDetails() throws LicenseException;
    LicenseServiceResponse getFeatureElementPoolSize(String featureCode) throws LicenseException;
    LicenseServiceResponse getUsedFeatureElementPoolCount(String featureCode) throws LicenseException;
    /**
     * The end date comes back as a String, and this interface does not fix its format.
     */
    String getSubscriptionEndDate() throws LicenseException;
    FeaturesOnHoldResponse updateFeatureOnHold(String featureCode) throws LicenseException;
    FeaturesOnHoldResponse removeFeatureOnHold(String featureCode) throws LicenseException;
    FeaturesOnHoldResponse getFeatureOnHoldStatus(String featureCode) throws LicenseException;
    LicenseServiceResponse exportOfflineLicenseData(String offlineLicenseDataExportStartInterval, String offlineLicenseDataExportEndInterval) throws LicenseException;
    /**
     * The only method here without a throws clause.
     */
    LicenseServiceResponse getNalpeironConnectionStatus();
    /**
     * Returned as a Set, so each feature code appears at most once.
     */
    Set<String> getFeaturesOnHold() throws LicenseException;
    LicenseServiceResponse updateUsageReportingStats(UsageReportingStats usageReportingStats) throws LicenseException;
    UsageReportingStats getUsageReportingStats() throws LicenseException;
}
