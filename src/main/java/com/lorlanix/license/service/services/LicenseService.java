package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.model.ActivationInfo;
import com.lorlanix.license.service.response.FeaturesOnHoldResponse;
import com.lorlanix.license.service.response.LicenseInfoResponse;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.UsageReportingStats;

import java.util.List;
import java.util.Set;

/**
 * Operations on license activation, feature pools, features on hold and usage reporting stats.
 * Every method except getNalpeironConnectionStatus declares LicenseException.
 */
public interface LicenseService {
    LicenseServiceResponse activateLicense(String licenseCode, ActivationInfo activationInfo) throws LicenseException;
    LicenseServiceResponse getLicenseStatus(String licenseCode) throws LicenseException;
    LicenseServiceResponse getActivationCertificate(String licenseCode, String computerId) throws LicenseException;
    LicenseServiceResponse getOfflineDeActivationRequestCertificates(String licenseCode, String computerId) throws LicenseException;
    /**
     * Argument order differs from the other certificate methods: the certificate comes first, then
     * computer id, then license code.
     */
    LicenseServiceResponse importActivatedLicenseCertificate(String activationCertificate, String computerId, String licenseCode, String reserved) throws LicenseException;
    LicenseServiceResponse getFeatureStatus(String featureName) throws LicenseException;
    /**
     * Both overloads take one count, whether given a single feature name or a list of names.
     */
    LicenseServiceResponse checkoutPool(String featureName, int featurePoolCount) throws LicenseException;
    LicenseServiceResponse releasePool(String featureName, int featurePoolCount) throws LicenseException;
    LicenseServiceResponse checkoutPool(List<String> featureName, int featurePoolCount) throws LicenseException;
    LicenseServiceResponse releasePool(List<String> featureName, int featurePoolCount) throws LicenseException;
    LicenseServiceResponse checkPoolCheckoutAttempts(List<String> featureName, int checkoutCount) throws LicenseException;
    LicenseInfoResponse getDetails() throws LicenseException;
    LicenseServiceResponse getFeatureElementPoolSize(String featureName) throws LicenseException;
    LicenseServiceResponse getUsedFeatureElementPoolCount(String featureName) throws LicenseException;
    String getSubscriptionEndDate() throws LicenseException;
    FeaturesOnHoldResponse updateFeatureOnHold(String featureName) throws LicenseException;
    FeaturesOnHoldResponse removeFeatureOnHold(String featureName) throws LicenseException;
    FeaturesOnHoldResponse getFeatureOnHoldStatus(String featureName) throws LicenseException;
    LicenseServiceResponse exportOfflineLicenseData(String activationId, String computerId) throws LicenseException;
    /**
     * Declares no checked exception, unlike every other method here.
     */
    LicenseServiceResponse getNalpeironConnectionStatus();
    Set<String> getFeaturesOnHold() throws LicenseException;
    LicenseServiceResponse updateUsageReportingStats(UsageReportingStats usageReportingStats) throws LicenseException;
    UsageReportingStats getUsageReportingStats() throws LicenseException;
}
