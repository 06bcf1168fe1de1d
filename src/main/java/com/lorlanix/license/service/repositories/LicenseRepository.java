/*
 * Defines what the service needs from the licensing back end. It covers activating a license code,
 * reading license and feature status, checking out floating features, and claiming or returning
 * pooled feature elements. It also reads pool limits and usage, reads and writes a secure store,
 * and tests or returns licenses to the LAN daemon. Results come back as the NalLicenseStatus,
 * NalFeatureStatus and NalLicenseTypes enums or as raw int and string values, and failures are
 * declared as license exceptions.
 */
package com.lorlanix.license.service.repositories;

import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.enums.NalLicenseTypes;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseStateException;

/**
 * DAO for getting/setting feature status / license information.
 */
public interface LicenseRepository {
    NalLicenseStatus activateLicense(final String licenseCode) throws LicenseException;

    /**
     * Differs from the one-argument form only by taking activation XML to pass along with the
     * license code.
     */
    NalLicenseStatus activateLicense(final String licenseCode, final String activationXmlInfo) throws LicenseException;

    NalLicenseStatus getLicenseStatus() throws LicenseException;

    String getApplicationAgility(String aaKey);

    NalFeatureStatus getFeatureStatus(final String featureCode) throws LicenseException;

    NalFeatureStatus checkoutFloatingFeature(final String featureCode, final String productLicense) throws LicenseException;

    /**
     * Checkout and release both take a quantity, so one call can claim or hand back several
     * elements of the same feature's pool under a license code.
     */
    NalFeatureStatus checkoutPool(final String featureCode, final String licenseCode, int quantity) throws LicenseStateException;

    NalFeatureStatus releasePool(final String featureCode, final String licenseCode, int quantity) throws LicenseException;

    String getActivatedComputerId() throws LicenseException;

    /**
     * Pool size is the pool's maximum, which callers can compare with the used count from the next
     * method.
     */
    long getFeatureElementPoolSize(final String featureCode) throws LicenseException;

    long getUsedFeatureElementPoolCount(final String featureCode) throws LicenseException;

    String getSubscriptionEndDate() throws LicenseException;

    NalLicenseTypes getLicenseType() throws LicenseException;

    int writeToSecureStore(final String dataKey, final String dataToStore, final String secStoreValue) throws LicenseException;

    String readFromSecureStore(final String dataKey, final String secStoreValue) throws LicenseException;

    int getNalpeironConnectionStatus() throws LicenseException;

    int returnProductLicenseToLanDaemon(final String licenseCode) throws LicenseException;
}
