/*
 * Declares the operations for working without a live license connection. These produce activation
 * and deactivation certificates for a license code, import an activated certificate under a
 * license type, and export license data between start and end interval strings. Every operation
 * returns a string and may fail with LicenseException.
 */
package com.lorlanix.license.service.repositories;

import com.lorlanix.license.service.exceptions.LicenseException;

/**
 *
 * Interface for all the Offline license related operations
 *
 */
public interface OfflineLicenseRepository {

    String getActivationCertificate(final String licenseCode, final String certType) throws LicenseException;

    String getDeActivationCertificate(final String licenseCode, final String licenseCertType) throws LicenseException;

    String importActivatedLicenseCertificate(final String licenseCode, final String activationCertificate, final String licenseType)
            throws LicenseException;

    String exportOfflineLicenseData(final String offlineLicenseDataExportStartInterval, final String offlineLicenseDataExportEndInterval) throws LicenseException;

}
