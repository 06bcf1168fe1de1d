/*
 * Stores an activated license code in the secure store and serves it back through a lazily filled
 * in-memory holder. registerActivatedLicense writes the code, reads it back from the store and
 * replaces the holder with what was read. getActivatedLicenseCode returns the held code; on first
 * use it reads the store and fills the holder, and throws if nothing usable is stored. Both paths
 * read through getLicenseCodeFromStore, which logs a read failure and returns null instead of
 * throwing.
 */
package com.lorlanix.license.service.activation;

import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.exceptions.InvalidLicenseException;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.repositories.SecureDataRepository;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseCodeRegisterHandler {
    private static final Logger log = LoggerFactory.getLogger(LicenseCodeRegisterHandler.class);
    /**
     * Null until a registration or the first successful lookup. Once set, getActivatedLicenseCode
     * answers from it without touching the store.
     */
    private LicenseCodeCache licenseCodeCache;
    @Autowired
    private SecureDataRepository secureDataRepository;

    public void registerActivatedLicense(String licenseCode) throws InvalidLicenseException {
        synchronized(this) {
            // Null, empty and whitespace-only codes are rejected before anything is written, so
            // the store is left unchanged.
            if (StringUtils.isBlank(licenseCode)) {
                throw new InvalidLicenseException("Invalid license code, license code cannot be empty");
            } else {
                log.info("saving activated license code into store");

                try {
                    this.secureDataRepository.writeDataToStore(SecureStoreEnum.LORLANIX_PRODUCT_LICENSE_CODE.getStoreName(), licenseCode);
                } catch (LicenseSecureDataException ex) {
                    throw new InvalidLicenseException("Couldn't save the license code in secured store", ex);
                }

                // The holder is built from the read-back value, not the argument, so it mirrors
                // what the store returned. If that read fails, the holder is still created but
                // holds null.
                String licenseCodeInSecureStore = this.getLicenseCodeFromStore();
                this.licenseCodeCache = new LicenseCodeCache(licenseCodeInSecureStore);
                log.info("updated license code cache after successful activation.");
            }
        }
    }

    public String getActivatedLicenseCode() throws LicenseNotYetActivated {
        // Only an unset holder reaches the store. A null or blank read, including one from a
        // failed read, throws LicenseNotYetActivated and leaves the holder unset, so the next call
        // tries the store again.
        if (this.licenseCodeCache == null) {
            String licenseCode = this.getLicenseCodeFromStore();
            if (StringUtils.isBlank(licenseCode)) {
                throw new LicenseNotYetActivated("License has not been registered. Please activate your license code");
            }

            this.licenseCodeCache = new LicenseCodeCache(licenseCode);
            log.info("license cache updated with license code from store");
        }

        return this.licenseCodeCache.getLicenseCode();
    }

    private String getLicenseCodeFromStore() {
        String licenseCode = null;

        try {
            // Read errors stop here; callers receive null and decide what it means.
            licenseCode = this.secureDataRepository.readDataFromStore(SecureStoreEnum.LORLANIX_PRODUCT_LICENSE_CODE.getStoreName());
        } catch (LicenseSecureDataException ex) {
            log.error("Couldn't read the license code in store", ex);
        }

        return licenseCode;
    }

    private static class LicenseCodeCache {
        private String licenseCode;

        public LicenseCodeCache(String licenseCode) {
            this.licenseCode = licenseCode;
        }

        public String getLicenseCode() {
            return this.licenseCode;
        }

        public void setLicenseCode(String licenseCode) {
            this.licenseCode = licenseCode;
        }
    }
}
