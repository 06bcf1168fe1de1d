/*
 * Adapts the NSL licensing library to LicenseRepository, and every method here delegates to the
 * injected NSL object. Each method forwards its arguments to one library call. It then either maps
 * the returned int code to an enum through fromStatusCode or fromLicenseTypeCode, or returns the
 * value as is. Where a method catches nalpError, a few specific error codes become ordinary return
 * values. The rest are formatted with their code and message, logged, and rethrown wrapped in
 * LicenseActivationException, LicenseStateException or LicenseException. The class keeps no state
 * besides its injected collaborators, so results depend only on the library's own state.
 */
package com.lorlanix.license.service.repositories;

import com.nalpeiron.nalplibrary.NALP;
import com.nalpeiron.nalplibrary.NSL;
import com.nalpeiron.nalplibrary.nalpError;
import com.lorlanix.license.service.cli.CLICommandExecutor;
import com.lorlanix.license.service.cli.NalpControlCommandFactory;
import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.enums.NalLicenseTypes;
import com.lorlanix.license.service.exceptions.LicenseActivationException;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseStateException;
import com.lorlanix.license.service.utils.FeatureValidationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 *
 * Access to nalpeiron library is via this class
 *
 */
@Repository
public class NalpeironLicenseRepository implements LicenseRepository {


    private static final Logger LOGGER = LoggerFactory.getLogger(NalpeironLicenseRepository.class);

    /**
     * Every method in this class delegates to this library handle.
     */
    @Autowired
    private NSL nalperionLibrary;

    @Autowired
    NalpControlCommandFactory nalpControlCommandFactory;

    @Autowired
    private NALP nalp;

    @Autowired
    private CLICommandExecutor cliCommandExecutor;

    @Override
    public NalLicenseStatus activateLicense(final String licenseCode) throws LicenseActivationException {
        try {
            // Passes empty strings for both extra arguments, where the two-argument overload
            // forwards activationXmlInfo in the second position.
            int licenseStatus = nalperionLibrary.callNSLObtainLicense(licenseCode, "", "");

            return NalLicenseStatus.fromStatusCode(licenseStatus);
        } catch (nalpError e) {

            // Only this overload turns the DAEMON_LICENSE_IS_INVALID error code into a normal
            // return value; in the XML overload the same code raises LicenseActivationException,
            // and every other code is logged and thrown here too.
            if(NalLicenseStatus.DAEMON_LICENSE_IS_INVALID.getStatusCode()==e.getErrorCode()) {
                return NalLicenseStatus.DAEMON_LICENSE_IS_INVALID;
            }

            String msg = String.format("error while accessing license status, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);

            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public NalLicenseStatus activateLicense(final String licenseCode, final String activationXmlInfo)
            throws LicenseException {
        try {
            // The third argument stays empty, as in the one-argument overload.
            int licenseStatus = nalperionLibrary.callNSLObtainLicense(licenseCode, activationXmlInfo, "");

            return NalLicenseStatus.fromStatusCode(licenseStatus);
        } catch (nalpError e) {
            String msg = String.format("error while accessing license status, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);

            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public NalLicenseStatus getLicenseStatus() throws LicenseException {
        try {
            // Reads the current status without activating anything, yet failures are wrapped in
            // LicenseActivationException just like the activation calls.
            int licenseStatus = nalperionLibrary.callNSLGetLicenseStatus();
            return NalLicenseStatus.fromStatusCode(licenseStatus);
        } catch (nalpError e) {
            String msg = String.format("error while accessing license status, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public String getApplicationAgility(String aaKey) {
        // Returns the library's value for aaKey unchanged, and this method does no error mapping
        // of its own.
        return nalperionLibrary.callNSLGetUDFValue(aaKey);
    }

    @Override
    public long getFeatureElementPoolSize(final String featureCode) throws LicenseException {
        try {
            return nalperionLibrary.callNSLGetPoolMax(featureCode);
        } catch (nalpError e) {
            // When the error shows the feature is not defined in the library, the method returns
            // the Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON value instead of throwing. Callers
            // must check for that value before treating the result as a pool size. Any other error
            // is logged and thrown.
            if(!FeatureValidationUtil.isFeatureAvailableInNalpeiron(e,featureCode)){
                return Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON;
            }
            String msg = String.format("error while generating activation certificate Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public long getUsedFeatureElementPoolCount(String featureCode) throws LicenseException {
        try {
            return nalperionLibrary.callNSLGetPoolInfo(featureCode);
        } catch (nalpError e) {
            // Uses the same not-available handling as getFeatureElementPoolSize, so that marker
            // value can come back from either method for the same feature.
            if(!FeatureValidationUtil.isFeatureAvailableInNalpeiron(e,featureCode)){
                return Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON;
            }
            String msg = String.format("error while generating activation certificate Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public NalFeatureStatus getFeatureStatus(final String featureCode) throws LicenseStateException {
        try {
            // Unlike the pool methods, this has no not-available check, so every library error,
            // including one for an unknown feature, is thrown as LicenseStateException.
            int featureStatus = nalperionLibrary.getNSLGetFeatureStatus(featureCode);

            return NalFeatureStatus.fromStatusCode(featureStatus);
        } catch (nalpError e) {
            String msg = String.format("error while accessing feature status for feature: %s, Code:%s msg: %s",
                    featureCode, e.getErrorCode(), e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseStateException(msg, e);
        }
    }

    @Override
    public NalFeatureStatus checkoutFloatingFeature(final String featureCode, final String productLicense)
            throws LicenseStateException {
        try {
            int featureStatus = nalperionLibrary
                    .callNSLCheckoutFeature(featureCode, productLicense);
            // A completed library call is reported only through the mapped NalFeatureStatus;
            // exceptions are reserved for nalpError.
            return NalFeatureStatus.fromStatusCode(featureStatus);
        } catch (nalpError e) {
            String msg = String.format("error while checking out feature pool, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseStateException(msg, e);
        }
    }

    @Override
    public NalFeatureStatus checkoutPool(final String featureCode, final String productLicense, final int quantity)
            throws LicenseStateException {
        try {
            // Claims quantity elements of the feature's pool under productLicense in a single
            // call. The quantity is not range-checked here, so zero or negative values are left to
            // the library to accept or reject.
            int featureStatus = nalperionLibrary
                    .callNSLCheckoutPool(featureCode, productLicense, quantity);
            return NalFeatureStatus.fromStatusCode(featureStatus);
        } catch (nalpError e) {
            String msg = String.format("error while checking out seat for feature: %s, Code: %s msg: %s", featureCode,
                    e.getErrorCode(), e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseStateException(msg, e);
        }
    }

    @Override
    public NalFeatureStatus releasePool(final String featureCode, final String productLicense, final int quantity)
            throws LicenseStateException {
        try {
            // Counterpart of checkoutPool, taking the same feature, license and quantity arguments
            // and mapping the result the same way.
            int featureStatus = nalperionLibrary.callNSLReturnPool(featureCode, productLicense, quantity);
            return NalFeatureStatus.fromStatusCode(featureStatus);
        } catch (nalpError e) {
            String msg = String.format("error while releasing seat for feature: %s, Code:%s msg: %s", featureCode,
                    e.getErrorCode(), e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseStateException(msg, e);
        }
    }

    @Override
    public String getActivatedComputerId() throws LicenseStateException {
        try {
            return nalperionLibrary.callNSLGetComputerID();
        } catch (nalpError e) {
            String msg = String.format("error while releasing feature seat, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseStateException(msg, e);
        }
    }

    @Override
    public String getSubscriptionEndDate() throws LicenseException {
        try {
            // The end date is the library's string with no parsing here, so its format is whatever
            // the library produces.
            return nalperionLibrary.callNSLGetSubExpDate();
        } catch (nalpError e) {
            String msg = String.format("error while fetching the subscriptionEndDate, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseException(msg, e);
        }
    }

    @Override
    public NalLicenseTypes getLicenseType() throws LicenseException {
        try {
            // The numeric type code is mapped through NalLicenseTypes.fromLicenseTypeCode, and
            // failures are wrapped in the base LicenseException.
            int licenseTypeCode = nalperionLibrary.callNSLGetLicenseType();
            return NalLicenseTypes.fromLicenseTypeCode(licenseTypeCode);
        } catch (nalpError e) {
            String msg = String.format("error while fetching the license type, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseException(msg, e);
        }
    }

    @Override
    public int writeToSecureStore(final String dataKey, final String dataToStore, final String secStoreValue)
            throws LicenseException {
        try {
            // The library's int result is returned unchanged, and this method does not interpret
            // it.
            return nalperionLibrary.callNSLWriteSecStore(dataKey, dataToStore, secStoreValue);
        } catch (nalpError e) {
            String msg = String.format("error while writing into the secure store, Code:%s msg: %s", e.getErrorCode(),
                    e.getErrorMessage());
            LOGGER.error(msg, e);
            throw new LicenseException(msg, e);
        }
    }

    @Override
    public String readFromSecureStore(final String dataKey, final String secStoreValue) throws LicenseException {
        // Starts as null so the one tolerated error path still reaches the return with a defined
        // value.
        String storeValue = null;
        try {
            storeValue = nalperionLibrary.callNSLReadSecStore(dataKey, secStoreValue);
        } catch (nalpError e) {
            // an invalid encryption method yields null instead of an error
            if (e.getErrorCode() != NalFeatureStatus.INVALID_ENCRYPTION_METHOD.getStatusCode()) {
                String msg = String.format("error while reading into the secure store, Code:%s msg: %s", e.getErrorCode(),
                        e.getErrorMessage());
                LOGGER.error(msg, e);
                throw new LicenseException(msg, e);
            }
        }
        // Callers therefore have to handle a null result as well as LicenseException.
        return storeValue;
    }

    @Override
    public int getNalpeironConnectionStatus() throws LicenseException {
        try {
            // Both numeric arguments are passed as 0L. The raw int status is logged at info level
            // and returned with no enum mapping.
            int status = nalperionLibrary.callNSLTestConnection2(0L, 0L);
            LOGGER.info("LDS connection status from nalpeiron: {}",status);
            return status;
        } catch (nalpError e) {
            String msg = String.format("Code:%s Msg: %s", e.getErrorCode(), e.getErrorMessage());
            LOGGER.error("Error - while checking the status of nalpeiron connection " + msg, e);
            // The exception carries the same prefixed code and message text that was logged.
            throw new LicenseException("Error - while checking the status of nalpeiron connection " + msg, e);
        }
    }

    @Override
    public int returnProductLicenseToLanDaemon(String licenseCode) throws LicenseException {
        int status;
        try {
            // The LAN daemon's status for the returned license is logged and handed back as a raw
            // int.
            status = nalperionLibrary.callNSLReturnLicense(licenseCode);
            LOGGER.info("LDS return status for product license: {}",status);
        } catch (nalpError e) {
            // The format string is kept unformatted so one of two branches can fill it. For the
            // LDS_DISCONNECTED_WITH_LAN_DAEMON code, the enum's own status message replaces the
            // library's message; for any other code, the library's error message is used.
            String msg = "Code:%s Msg: %s";
            if (e.getErrorCode() == NalLicenseStatus.LDS_DISCONNECTED_WITH_LAN_DAEMON.getStatusCode()) {
                msg = String.format(msg, e.getErrorCode(),NalLicenseStatus.LDS_DISCONNECTED_WITH_LAN_DAEMON.getStatusMsg());
            } else {
                msg = String.format(msg, e.getErrorCode(), e.getErrorMessage());
            }
            LOGGER.error("Error - while returning product license code,  " + msg, e);
            throw new LicenseException("Error -  while returning product license code, " + msg, e);
        }
    // Reached only when the library call returned without error, so status has always been
    // assigned here.
    return status;
}
}
