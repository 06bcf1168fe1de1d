/*
 * Implements the license service on top of a licensing library reached through repositories.
 * Activation runs the activation rules only for a new license or product version, then picks an
 * online or offline path. On success it registers the license code, stores the product version in
 * the secure store and loads or syncs the feature status cache. Feature status, pool checkout and
 * release all go through that cache. The offline-only certificate endpoints refuse to run unless
 * the offline property is set. The secure store also keeps a list of features on hold and
 * JSON-serialised usage reporting statistics.
 */
package com.lorlanix.license.service.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.activation.LicenseCodeRegisterHandler;
import com.lorlanix.license.service.cache.NalpeironFeatureStatusCacheManager;
import com.lorlanix.license.service.config.NalpeironLibProperties;
import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.enums.ApplicationAgilityFields;
import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.enums.NalLicenseTypes;
import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.enums.ServiceStatusEnum;
import com.lorlanix.license.service.exceptions.InvalidLicenseException;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.model.ActivationInfo;
import com.lorlanix.license.service.model.CachedFeatureModel;
import com.lorlanix.license.service.model.LeaderMailStore;
import com.lorlanix.license.service.product.Feature;
import com.lorlanix.license.service.product.FeatureType;
import com.lorlanix.license.service.product.NalpApplicationAgilityProvider;
import com.lorlanix.license.service.product.ProductDetailsProvider;
import com.lorlanix.license.service.repositories.LicenseRepository;
import com.lorlanix.license.service.repositories.OfflineLicenseRepository;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.response.FeaturesOnHoldResponse;
import com.lorlanix.license.service.response.LicenseInfoResponse;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.UsageReportingStats;
import com.lorlanix.license.service.rules.ActivationRule;
import com.lorlanix.license.service.utils.ActivationRuleExecutor;
import com.lorlanix.license.service.utils.DateUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LicenseService implementation for Nalpeiron.
 *
 */
@Service
public class NalpeironLicenseService implements LicenseService {

    /**
     * Lower bound in getFeatureStatus: an element pool feature whose status code is 1 or more gets
     * its pool size and used count added to the response; a code of 0 or below does not.
     */
    private static final int STATUS_SUCCESS = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(NalpeironLicenseService.class);

    @Autowired
    private LicenseRepository licenseRepository;

    @Autowired
    private OfflineLicenseRepository offlineLicenseRepository;

    /**
     * Holds the activated license code. getActivatedLicenseCode, getDetails and
     * isNewLicenseActivation read it, and updateCacheWithLicenseCode writes it. The offline paths
     * store the literal "netseat" here rather than a caller's code.
     */
    @Autowired
    private LicenseCodeRegisterHandler licenseCodeRegisterHandler;

    @Autowired
    private ProductDetailsProvider productDetailsProvider;

    /**
     * Spring injects every ActivationRule bean as this list. activateLicense runs it only when
     * isNewLicenseActivation reports a new activation.
     */
    @Autowired
    private List<ActivationRule> licenseActivationRules;

    /**
     * isOffline() decides which activation path runs, skips the code match in getLicenseStatus,
     * and gates the certificate, import and export endpoints.
     */
    @Autowired
    private NalpeironLibProperties nalpeironLibProperties;

    /**
     * Keeps three named entries, selected by SecureStoreEnum: the activated product version, the
     * features-on-hold list and the usage reporting stats JSON.
     */
    @Autowired
    private SecureDataRepository secureDataRepository;

    /**
     * Every feature status, checkout and release read in this class goes through this cache.
     * activateLicense fills it with load() on a new activation and syncCache() on a re-activation.
     */
    @Autowired
    private NalpeironFeatureStatusCacheManager featureStatusCacheManager;

    @Autowired
    private NalpApplicationAgilityProvider nalpApplicationAgilityProvider;

    /**
     * Turns UsageReportingStats into the JSON text kept in the secure store, and parses it back.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Used only by getUsageReportingStats, to add the current and forced leader ids to the stored
     * stats.
     */
    @Autowired
    private LeaderElectionService leaderElectionService;

    /**
     * Activate the license in present state of LDS, when license Code is blank
     * return invalid license status msg
     *
     * @param newLicenseCode
     * @return
     */
    @Override
    public LicenseServiceResponse activateLicense(String newLicenseCode, ActivationInfo activationInfo) throws LicenseException {

        // A null, empty or whitespace-only code returns the invalid-license status before any
        // rule, repository or store is touched.
        LicenseServiceResponse response = new LicenseServiceResponse();
        String productVersion = activationInfo.getProductVersion();
        if (StringUtils.isBlank(newLicenseCode) ) {
            response.setStatus(NalLicenseStatus.INVALID_LICENSE.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.INVALID_LICENSE.getStatusMsg());
            return response;
        }

        // Null when nothing is activated yet, because getActivatedLicenseCode swallows the
        // not-yet-activated exception. The rules receive that null as the activated code.
        String activatedLicenseCode = getActivatedLicenseCode();
        LicenseValidationRequest licenseValidationRequest = buildLicenseValidationRequest(activatedLicenseCode, newLicenseCode, productVersion);
        // Must be worked out before activating. After a successful activation the new code and
        // version are stored, and this check would then report a re-activation, so the rules would
        // be skipped and the cache would only be synced.
        boolean isNewActivationForThisLicense = isNewLicenseActivation(newLicenseCode, productVersion);

        //Apply the rules.
        if (isNewActivationForThisLicense) {
            // The executor returns rule violations keyed by status code. An empty map means every
            // rule passed.
            Map<Integer, String> ruleViolationStatusMap = ActivationRuleExecutor.executor(licenseActivationRules, licenseValidationRequest);
            if (!ruleViolationStatusMap.isEmpty()) {
                // Only one violation reaches the caller: whichever key the map's iterator returns
                // first.
                return createResponseFromRuleViolations(response, ruleViolationStatusMap);
            }
        }

        boolean isRunningInOfflineMode = nalpeironLibProperties.isOffline();
        LOGGER.debug("is server running offline mode? : {}", isRunningInOfflineMode);

        NalLicenseStatus licenseStatus = null;
        String electionModeNetworkLicensePath = "netseat";
        if (isRunningInOfflineMode) {
            // In offline mode the caller's code is dropped. The LAN daemon is activated through
            // "netseat", and that literal is what updateCacheWithLicenseCode registers below.
            newLicenseCode = electionModeNetworkLicensePath;
            licenseStatus = licenseRepository.activateLicense(newLicenseCode);
        } else {
            // Online activation sends the product version and both hostnames as one XML fragment.
            // For example, version 2.1 with hosts a and b gives
            // <productVersion>2.1</productVersion><LDSHostname>a</LDSHostname><deploymentHostname>b</deploymentHostname>.
            String activationXmlInfo = String.format(
                    "<productVersion>%s</productVersion><LDSHostname>%s</LDSHostname><deploymentHostname>%s</deploymentHostname>",
                    productVersion, activationInfo.getLdsHost(), activationInfo.getDeploymentHost());
            licenseStatus = licenseRepository.activateLicense(newLicenseCode, activationXmlInfo);
        }

        // Compared by status code, not enum identity. Any status sharing PROD_DAEMON_NETWORK's
        // code becomes REGULAR_ACTIVE, so it counts as success in the checks below.
        if (NalLicenseStatus.PROD_DAEMON_NETWORK.getStatusCode() == licenseStatus.getStatusCode()) {
            licenseStatus = NalLicenseStatus.REGULAR_ACTIVE; //Active daemon with network
        }
        // Offline only: an invalid daemon license and an expired product are both reported as an
        // ended subscription. Online, these statuses pass through unchanged.
        if (isRunningInOfflineMode && ((NalLicenseStatus.DAEMON_LICENSE_IS_INVALID.getStatusCode() == licenseStatus.getStatusCode())
                || (NalLicenseStatus.PRODUCT_EXPIRED.getStatusCode() == licenseStatus.getStatusCode()))) {
            licenseStatus = NalLicenseStatus.SUBSCRIPTION_PERIOD_HAS_ENDED;
            LOGGER.debug("offline license subscription has ended: {}", licenseStatus.getStatusMsg());
        }

        // Uses enum equality, so it must come after the remapping above. Any status other than
        // regular or trial active is returned as is, leaving the stored version, the registered
        // code and the cache untouched.
        if (NalLicenseStatus.REGULAR_ACTIVE.equals(licenseStatus) || NalLicenseStatus.TRIAL_ACTIVE.equals(licenseStatus)) {
            //store product version in securestorage
            updateActivatedProductVersionInSecureStore(productVersion);
            // Registers the code that was actually activated, which is "netseat" in offline mode.
            // Later status, details and new-activation checks read it.
            updateCacheWithLicenseCode(licenseStatus, newLicenseCode);

            if (isNewActivationForThisLicense) {
                LOGGER.debug("new activation for the license: {}, loading cache", newLicenseCode);
                featureStatusCacheManager.load();
            } else {
                LOGGER.debug("re-activation for the license: {}, synching cache", newLicenseCode);
                featureStatusCacheManager.syncCache();
            }
        }
        // The response carries the remapped status, not the raw repository status.
        response.setStatus(licenseStatus.getStatusCode());
        response.setStatusMessage(licenseStatus.getStatusMsg());

        return response;
    }

    /**
     * Return the status of the activated license in the present state of LDS.
     * When the given license code is blank the invalid license status is returned, when no license is activated
     * the no license status is returned, and in online mode when the given license code differs from the activated
     * one the not matching status is returned.
     *
     * @param licenseCode
     * @return
     */
    @Override
    public LicenseServiceResponse getLicenseStatus(String licenseCode) throws LicenseException {

        LicenseServiceResponse response = new LicenseServiceResponse();
        if (StringUtils.isBlank(licenseCode)) {
            response.setStatus(NalLicenseStatus.INVALID_LICENSE.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.INVALID_LICENSE.getStatusMsg());
            return response;
        }
        // A null or blank stored code means nothing has been activated. That returns the
        // no-license status before the repository is asked.
        String activatedLicenseCode = getActivatedLicenseCode();
        if (StringUtils.isBlank(activatedLicenseCode)) {
            response.setStatus(NalLicenseStatus.NO_LICENSE.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.NO_LICENSE.getStatusMsg());
            return response;
        }

        boolean isRunningInOfflineMode = nalpeironLibProperties.isOffline();
        // Online only, and ignoring case. Offline, the stored code is "netseat", so a caller's
        // product code would never match; the check is therefore skipped.
        if (!isRunningInOfflineMode && !activatedLicenseCode.equalsIgnoreCase(licenseCode)) {
            LOGGER.info("Licenses are not matching");
            response.setStatus(NalLicenseStatus.LICENSE_IS_NOT_MATCHING.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.LICENSE_IS_NOT_MATCHING.getStatusMsg());
            return response;
        }

        // The status comes from the repository's current license, not from the code passed in. The
        // same two remappings as in activateLicense are then applied.
        NalLicenseStatus licenseStatus = licenseRepository.getLicenseStatus();
        if (NalLicenseStatus.PROD_DAEMON_NETWORK.getStatusCode() == licenseStatus.getStatusCode()) {
            licenseStatus = NalLicenseStatus.REGULAR_ACTIVE;
        }
        if (isRunningInOfflineMode && ((NalLicenseStatus.DAEMON_LICENSE_IS_INVALID.getStatusCode() == licenseStatus.getStatusCode())
                || (NalLicenseStatus.PRODUCT_EXPIRED.getStatusCode() == licenseStatus.getStatusCode()))) {
            licenseStatus = NalLicenseStatus.SUBSCRIPTION_PERIOD_HAS_ENDED;
            LOGGER.debug("offline license subscription has ended: {}", licenseStatus.getStatusMsg());
        }
        response.setStatus(licenseStatus.getStatusCode());
        response.setStatusMessage(licenseStatus.getStatusMsg());

        return response;
    }

    /**
     * Packs the three values the activation rules check. The activated code may be null when
     * nothing is activated yet.
     */
    protected LicenseValidationRequest buildLicenseValidationRequest(String activatedLicenseCode, String newLicenseCode,
            String productVersion) {
        LicenseValidationRequest licenseValidationRequest = new LicenseValidationRequest();
        licenseValidationRequest.setActivatedLicenseCode(activatedLicenseCode);
        licenseValidationRequest.setNewLicenseCode(newLicenseCode);
        licenseValidationRequest.setVersion(productVersion);

        return licenseValidationRequest;
    }

    /**
     * Precondition: the map is not empty. The only caller checks isEmpty() first, since
     * iterator().next() would otherwise throw NoSuchElementException.
     */
    protected LicenseServiceResponse createResponseFromRuleViolations(LicenseServiceResponse response,
            Map<Integer, String> ruleViolationStatusMap) {
        /***
         * Collecting the status & statusMsg of rule violation.
         */
        Integer firstViolationRuleCode = ruleViolationStatusMap.keySet().iterator().next();

        // The violation's map key becomes the response status, and its value becomes the message.
        response.setStatus(firstViolationRuleCode);
        response.setStatusMessage(ruleViolationStatusMap.get(firstViolationRuleCode));

        return response;
    }

    /**
     * Returns null instead of failing when the handler throws LicenseNotYetActivated; the
     * exception is only logged. Callers must handle that null.
     */
    public String getActivatedLicenseCode() {
        String activatedLicenseCode = null;
        try {
            activatedLicenseCode = licenseCodeRegisterHandler.getActivatedLicenseCode();
        } catch (LicenseNotYetActivated e) {
            LOGGER.error(e.getMessage());
        }
        return activatedLicenseCode;
    }

    /**
     * Registers only for active statuses. The product certificate import passes REGULAR_ACTIVE
     * explicitly to force "netseat" to be registered.
     */
    private void updateCacheWithLicenseCode(NalLicenseStatus licenseStatus, String licenseCode) throws InvalidLicenseException {
        if (NalLicenseStatus.REGULAR_ACTIVE.equals(licenseStatus) || NalLicenseStatus.TRIAL_ACTIVE.equals(licenseStatus)) {
            licenseCodeRegisterHandler.registerActivatedLicense(licenseCode);
        }
    }

    /**
     * Method responsible for taking input as productLicenseKey and networkLicenseKey, generate the activation request certificates for the given input
     * keys by nalpeiron lib and return to the client.
     */
    @Override
    public LicenseServiceResponse getActivationCertificate(String productLicenseCode, String networkLicenseCode) throws LicenseException {

        // Online mode fails here, before any certificate request is made.
        if (!nalpeironLibProperties.isOffline()) {
            throw new LicenseException("Error - get activation request certificate endpoint is available only in offline mode");
        }

        // Each certificate stays null when its code equals the placeholder type, and is then left
        // out of the response.
        String activationProductCertificate = null, activationNetworkCertificate = null;

        LOGGER.debug("getActivationCertificate for productLicenseCode : {}, networkLicenseCode: {}", productLicenseCode, networkLicenseCode);
        //Generation of activation request certifications for the given license keys
        // A network code equal to "network" (in any case) means no network certificate is
        // requested. A product code equal to "product" does the same for the product certificate
        // below.
        if (!Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(networkLicenseCode)) {
            // If the result contains the already-made marker, the old request is cleared by
            // importing the clear-request constant as a certificate. A fresh request is generated
            // only when that clear returns an empty string. If the clear returns text, the
            // marker-bearing text itself is returned as the certificate.
            activationNetworkCertificate = offlineLicenseRepository.getActivationCertificate(networkLicenseCode,
                    Constants.NETWORK_LICENSE_CERT_TYPE);
            if (!StringUtils.isEmpty(activationNetworkCertificate)
                    && activationNetworkCertificate.contains(Constants.OFFLINE_DAEMON_CERT_REQ_ALREADY_MADE_ERROR)) {
                LOGGER.debug("cert already requested, trying to clear existing network certificate");
                String clearCertResponse = offlineLicenseRepository.importActivatedLicenseCertificate(networkLicenseCode, Constants.OFFLINE_CLEAR_ACTIVATION_CERT_REQUEST, Constants.NETWORK_LICENSE_CERT_TYPE);
                if (StringUtils.isEmpty(clearCertResponse)) {
                    LOGGER.debug("existing network cert is cleared successfully");
                    activationNetworkCertificate = offlineLicenseRepository.getActivationCertificate(networkLicenseCode, Constants.NETWORK_LICENSE_CERT_TYPE);
                    LOGGER.debug("new network cert generated successfully");
                }
            }
            LOGGER.debug("activation request cert for networkLicenseCode: {}", activationNetworkCertificate);
        }

        // The product certificate uses the same generate, clear and regenerate sequence as the
        // network certificate above, with the product cert type.
        if (!Constants.PRODUCT_LICENSE_CERT_TYPE.equalsIgnoreCase(productLicenseCode)) {
            activationProductCertificate = offlineLicenseRepository.getActivationCertificate(productLicenseCode,
                    Constants.PRODUCT_LICENSE_CERT_TYPE);
            if (!StringUtils.isEmpty(activationProductCertificate)
                    && activationProductCertificate.contains(Constants.OFFLINE_DAEMON_CERT_REQ_ALREADY_MADE_ERROR)) {
                LOGGER.debug("cert already requested, trying to clear existing product certificate");
                String clearCertResponse = offlineLicenseRepository.importActivatedLicenseCertificate(productLicenseCode, Constants.OFFLINE_CLEAR_ACTIVATION_CERT_REQUEST, Constants.PRODUCT_LICENSE_CERT_TYPE);
                if (StringUtils.isEmpty(clearCertResponse)) {
                    LOGGER.debug("existing product cert is cleared successfully");
                    activationProductCertificate = offlineLicenseRepository.getActivationCertificate(productLicenseCode, Constants.PRODUCT_LICENSE_CERT_TYPE);
                    LOGGER.debug("new product cert generated successfully");
                }
            }
            LOGGER.debug("activation request cert for productLicenseCode: {}", activationProductCertificate);
        }

        // The status is SUCCESS whenever the offline check passed. Problems appear only in the
        // certificate text carried by the items.
        LicenseServiceResponse response = new LicenseServiceResponse();
        response.setStatus(ServiceStatusEnum.SUCCESS.getCode());
        response.setStatusMessage(ServiceStatusEnum.SUCCESS.getMessage());
        if (!StringUtils.isEmpty(activationNetworkCertificate)) {
            response.addItem(new LicenseServiceResponse.Item(Constants.OFFLINE_NETWORK_ACT_CERT_RESPONSE, activationNetworkCertificate));
        }
        if (!StringUtils.isEmpty(activationProductCertificate)) {
            response.addItem(new LicenseServiceResponse.Item(Constants.OFFLINE_PRODUCT_ACT_CERT_RESPONSE, activationProductCertificate));
        }
        return response;
    }

    /**
     * Method responsible for taking input as productLicenseKey and networkLicenseKey like a before, return to the client the de-Activation
     * certifications for the given input keys by nalpeiron lib.
     */
    @Override
    public LicenseServiceResponse getOfflineDeActivationRequestCertificates(String productLicenseCode, String networkLicenseCode)
            throws LicenseException {

        if (!nalpeironLibProperties.isOffline()) {
            throw new LicenseException("Error - de-activation certificates endpoint is available only in offline mode");
        }

        LOGGER.debug("getting offline de-activation certs for productLicenseCode : {}, networkLicenseCode: {}", productLicenseCode, networkLicenseCode);
        LicenseServiceResponse response = new LicenseServiceResponse();
        String deactivationProductCertificate = null, deactivationNetworkCertificate = null;

        // The product license is first returned to the LAN daemon through the netseat key. A
        // return code other than LICENSE_RETURN_TO_SERVER only skips the log line; the
        // deactivation certificate is still requested.
        if (StringUtils.isNotEmpty(productLicenseCode) && !Constants.PRODUCT_LICENSE_CERT_TYPE.equalsIgnoreCase(productLicenseCode)) {
            int responseCode = licenseRepository.returnProductLicenseToLanDaemon(Constants.OFFLINE_DAEMON_NETSEAT_KEY);
            if (responseCode == NalLicenseStatus.LICENSE_RETURN_TO_SERVER.getStatusCode()) {
                LOGGER.info("product license returned to daemon server successfully.");
            }
            if (!Constants.PRODUCT_LICENSE_CERT_TYPE.equalsIgnoreCase(productLicenseCode)) {
                getDeActivationCertForLicenseCode(productLicenseCode, Constants.PRODUCT_LICENSE_CERT_TYPE, Constants.OFFLINE_PRODUCT_ACT_CERT_RESPONSE, response);
                LOGGER.info("product license deactivated successfully.");
            }
        }

        // Network deactivation needs the repository status to read LICENSE_RETURN_TO_SERVER.
        // Because that status is read after the product branch, one call with both codes can
        // return the product license and then deactivate the network license. Otherwise an
        // explanatory text item is added instead of a certificate.
        if (!StringUtils.isEmpty(networkLicenseCode) && !Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(networkLicenseCode)
                && !Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(productLicenseCode)) {
            NalLicenseStatus licenseStatus = licenseRepository.getLicenseStatus();
            if (NalLicenseStatus.LICENSE_RETURN_TO_SERVER.getStatusCode() == licenseStatus.getStatusCode()) {
                getDeActivationCertForLicenseCode(networkLicenseCode, Constants.NETWORK_LICENSE_CERT_TYPE, Constants.OFFLINE_NETWORK_ACT_CERT_RESPONSE, response);
                LOGGER.info("network license deactivated successfully.");
            } else {
                response.addItem(new LicenseServiceResponse.Item(Constants.OFFLINE_NETWORK_ACT_CERT_RESPONSE, Constants.NETWORK_LICENSE_CANT_BE_DEACTIVATED_BEFORE_PRODUCT_LICENSE));
            }
        }

        // The status is SUCCESS whenever the offline check passed. Each outcome is reported
        // through the items.
        response.setStatus(ServiceStatusEnum.SUCCESS.getCode());
        response.setStatusMessage(ServiceStatusEnum.SUCCESS.getMessage());
        return response;
    }


    /**
     * Adds an item only when the repository returns a non-empty certificate. A null or empty
     * result leaves the response unchanged.
     */
    private void getDeActivationCertForLicenseCode(String licenseCode, String licenseCertType, String deActCertResponseKey, LicenseServiceResponse response) throws LicenseException {
        String deActivationCert = offlineLicenseRepository.getDeActivationCertificate(licenseCode, licenseCertType);
        if (!StringUtils.isEmpty(deActivationCert)) {
            response.addItem(new LicenseServiceResponse.Item(deActCertResponseKey, deActivationCert));
        }
    }

    /**
     * Offline only. The repository returns an empty string on success; any other text is its error
     * and becomes the status message with OFFLINE_ACTIVATION_NOT_SUCCESSFUL.
     */
    @Override
    public LicenseServiceResponse importActivatedLicenseCertificate(String licenseCode, String activationRequestCertificate, String licenseType, String activatedProductVersion) throws LicenseException {
        if (!nalpeironLibProperties.isOffline()) {
            throw new LicenseException("Error - import activation certificate endpoint is available only in offline mode");
        }
        LicenseServiceResponse response = new LicenseServiceResponse();
        String licenseStatus = offlineLicenseRepository.importActivatedLicenseCertificate(licenseCode, activationRequestCertificate, licenseType);
        if (StringUtils.isEmpty(licenseStatus)) {
            // Only a product import connects the LAN daemon through "netseat", registers that code
            // and stores the given version. Other license types just report REGULAR_ACTIVE. If the
            // daemon connection fails, the exception is thrown after the certificate has already
            // been imported, and nothing is registered.
            if ("product".equalsIgnoreCase(licenseType)) {
                LOGGER.debug("connecting LAN daemon with LDS");
                String electionModeNetworkLicensePath = "netseat";
                NalLicenseStatus nalLicenseStatus = licenseRepository.activateLicense(electionModeNetworkLicensePath);
                if (NalLicenseStatus.PROD_DAEMON_NETWORK.getStatusCode() == nalLicenseStatus.getStatusCode()) {
                    LOGGER.debug("LAN daemon connected with LDS successfully!");
                } else {
                    throw new LicenseException("Product license imported successfully, but failed to connect with local LDS.");
                }
                updateCacheWithLicenseCode(NalLicenseStatus.REGULAR_ACTIVE, electionModeNetworkLicensePath);
                updateActivatedProductVersionInSecureStore(activatedProductVersion);
            }
            response.setStatus(NalLicenseStatus.REGULAR_ACTIVE.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.REGULAR_ACTIVE.getStatusMsg());
        } else {
            response.setStatus(NalLicenseStatus.OFFLINE_ACTIVATION_NOT_SUCCESSFUL.getStatusCode());
            response.setStatusMessage(licenseStatus);
        }
        return response;
    }

    /**
     * The feature must be known to the product details provider, or a LicenseException is thrown.
     * Its status is then read from the cache, not from the repository.
     */
    @Override
    public LicenseServiceResponse getFeatureStatus(String featureCode) throws LicenseException {
        Feature feature = productDetailsProvider.getFeatureByCode(featureCode);

        if (feature == null) {
            throw new LicenseException("Feature not found in local cache");
        }
        CachedFeatureModel featureModel = featureStatusCacheManager.getFeature(featureCode);
        LOGGER.debug("Pulling feature from the cache, {}", featureModel);

        NalFeatureStatus featureStatus = featureModel.getNalFeatureStatus();

        LicenseServiceResponse response = new LicenseServiceResponse();
        response.setStatus(featureStatus.getStatusCode());
        response.setStatusMessage(featureStatus.getStatusMsg());

        // The item names "elementPoolSize" and "usedElementPoolCount" are looked up by
        // getFeatureDetailsForCurrentLicense, so both places must change together.
        if ((STATUS_SUCCESS <= featureStatus.getStatusCode()) && FeatureType.ELEMENT_POOL.equals(feature.getFeatureType())) {
            response.addItem(new LicenseServiceResponse.Item("elementPoolSize", featureModel.getPoolCount()));
            response.addItem(new LicenseServiceResponse.Item("usedElementPoolCount", featureModel.getUsedCount()));
        }

        return response;
    }

    /**
     * The cache manager performs the checkout. The response only mirrors the returned feature's
     * status code and message.
     */
    @Override
    public LicenseServiceResponse checkoutPool(String featureCode, int amount) throws LicenseException {
        CachedFeatureModel cachedFeatureModel = featureStatusCacheManager.checkoutSeat(featureCode, amount);
        NalFeatureStatus featureStatus = cachedFeatureModel.getNalFeatureStatus();

        LicenseServiceResponse response = new LicenseServiceResponse();
        response.setStatus(featureStatus.getStatusCode());
        response.setStatusMessage(featureStatus.getStatusMsg());

        return response;
    }

    /**
     * The cache manager performs the release. The response only mirrors the returned feature's
     * status.
     */
    @Override
    public LicenseServiceResponse releasePool(String featureCode, int amount) throws LicenseException {
        CachedFeatureModel featureModel = featureStatusCacheManager.releaseSeat(featureCode, amount);
        NalFeatureStatus featureStatus = featureModel.getNalFeatureStatus();
        LOGGER.debug("Feature release status : status code : {}, status msg: {}", featureStatus.getStatusCode(), featureStatus.getStatusMsg());

        LicenseServiceResponse response = new LicenseServiceResponse();
        response.setStatus(featureStatus.getStatusCode());
        response.setStatusMessage(featureStatus.getStatusMsg());

        return response;
    }

    /**
     * Each code is checked out independently and in list order. A failed status for one feature
     * does not stop the others; it only shows up as that feature's item message. An exception from
     * any feature propagates, and checkouts already made stay in place.
     */
    @Override
    public LicenseServiceResponse checkoutPool(List<String> featureCodes, int amount) throws LicenseException {

        LicenseServiceResponse response = new LicenseServiceResponse();

        for (String featureCode : featureCodes) {
            LicenseServiceResponse licenseServiceResponse = checkoutPool(featureCode, amount);
            response.addItem(new LicenseServiceResponse.Item(featureCode, licenseServiceResponse.getStatusMessage()));
        }

        // The overall status is authorized even if some features failed. An empty list gives that
        // status with no items.
        response.setStatus(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.getStatusCode());
        response.setStatusMessage(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.getStatusMsg());

        return response;
    }

    /**
     * Same per-feature pattern as the list checkout. Each feature's release message becomes its
     * item, and the overall status is always authorized.
     */
    @Override
    public LicenseServiceResponse releasePool(List<String> featureCodes, int amount) throws LicenseException {
        LicenseServiceResponse response = new LicenseServiceResponse();

        for (String featureCode : featureCodes) {
            LicenseServiceResponse licenseServiceResponse = releasePool(featureCode, amount);
            response.addItem(new LicenseServiceResponse.Item(featureCode, licenseServiceResponse.getStatusMessage()));
        }

        response.setStatus(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.getStatusCode());
        response.setStatusMessage(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.getStatusMsg());

        return response;
    }

    /**
     * Read-only: nothing is reserved. Each feature gets true when amount fits the remaining pool.
     * For example, pool 10 with used 7 gives true for 3 and false for 4.
     */
    @Override
    public LicenseServiceResponse checkPoolCheckoutAttempts(List<String> featureCodes, int amount) throws LicenseException {

        LicenseServiceResponse response = new LicenseServiceResponse();

        for (String featureCode : featureCodes) {
            CachedFeatureModel featureModel = featureStatusCacheManager.getFeature(featureCode);
            boolean isAvailableForUse = (amount <= (featureModel.getPoolCount() - featureModel.getUsedCount())) ? true : false;
            response.addItem(new LicenseServiceResponse.Item(featureCode, isAvailableForUse));
        }
        // A fixed status of 200 with an empty message, unlike the status codes the other pool
        // methods return.
        response.setStatus(200);
        response.setStatusMessage("");

        return response;
    }

    @Override
    public LicenseInfoResponse getDetails() throws LicenseException {

        LicenseInfoResponse licenseInfoResponse = new LicenseInfoResponse();
        // Calls the handler directly rather than getActivatedLicenseCode, so a not-yet-activated
        // exception reaches the caller here instead of becoming null.
        String licenseCode = licenseCodeRegisterHandler.getActivatedLicenseCode();
        LOGGER.debug("License code in LDS cache : {}", licenseCode);

        if (StringUtils.isBlank(licenseCode)) {
            throw new LicenseException("License is not yet activated");
        }

        // Every feature known to the product details provider is reported, using the cache through
        // getFeatureStatus.
        List<Feature> features = productDetailsProvider.getFeatures();

        licenseInfoResponse.setLicenseId(licenseCode);
        licenseInfoResponse.setActivatedProductVersion(getActivatedProductVersionFromSecureStore());
        licenseInfoResponse.setLicenseFeatureDetails(getFeatureDetailsForCurrentLicense(features));
        licenseInfoResponse.setLicenseActivationDetails(getActivationDetailsForCurrentLicense());

        return licenseInfoResponse;
    }

    /**
     * Builds the FeatureStatus (StatusMsg, StatusCode, PoolCount, UsedCount, StoreValue) of each feature, keyed by feature name; unset features are
     * skipped. Element pool features get their pool size and used count, or the unauthorized message when either of them is -500; other features
     * keep the "no pool size" text.
     */
    protected Map<String, LicenseInfoResponse.FeatureStatus> getFeatureDetailsForCurrentLicense(List<Feature> features) throws LicenseException {
        // A TreeMap keeps the result sorted by feature name. Two features with the same name leave
        // only the later one.
        Map<String, LicenseInfoResponse.FeatureStatus> featureDetails = new TreeMap<>();

        for (Feature feature : features) {
            String featureCode = feature.getFeatureCode();
            // A feature code the provider does not know throws inside getFeatureStatus and aborts
            // the whole details call.
            LicenseServiceResponse featureStatus = getFeatureStatus(featureCode);
            String statusMsg = featureStatus.getStatusMessage();
            if (NalFeatureStatus.FEATURE_STATUS_UNSET.getStatusCode() == featureStatus.getStatus()) {
                continue;
            }
            String totalLimit = Constants.POOL_SIZE_NOT_AVAILABLE, usedLimit = Constants.POOL_SIZE_NOT_AVAILABLE;
            String storeValue = null;
            // These items exist only for element pool features with a status code of 1 or more.
            // Otherwise the lookups are empty and the defaults below apply.
            Optional<Object> cachedElementPoolSize = featureStatus.getItems().stream().
                    filter(item -> "elementPoolSize".equals(item.getName())).map(LicenseServiceResponse.Item::getValue).findFirst();

            Optional<Object> cachedUsedElementPoolCount = featureStatus.getItems().stream().
                    filter(item -> "usedElementPoolCount".equals(item.getName())).map(LicenseServiceResponse.Item::getValue).findFirst();

            if (FeatureType.ELEMENT_POOL.equals(feature.getFeatureType())) {
                // The cast expects the boxed values getFeatureStatus put in the items. A missing
                // item counts as 0.
                long elementPoolSize = cachedElementPoolSize.map(value -> (long) value).orElse(0L);
                long usedElementPoolCount = cachedUsedElementPoolCount.map(value -> (long) value).orElse(0L);
                if (elementPoolSize != Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON && usedElementPoolCount != Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON) {
                    totalLimit = String.valueOf(elementPoolSize);
                    usedLimit = String.valueOf(usedElementPoolCount);
                } else {
                    statusMsg = NalFeatureStatus.FEATURE_STATUS_UNAUTHORIZED.getStatusMsg();
                }
            } else if (FeatureType.SECURE_STORE.equals(feature.getFeatureType()) && NalFeatureStatus.UNKOWN_FEATURE.getStatusCode() == featureStatus.getStatus()) {
                // Only secure-store features whose status is UNKOWN_FEATURE get the stored
                // features-on-hold text as their store value. All others keep null.
                storeValue = getFeaturesOnHoldFromSecureStore();
            }
            featureDetails.put(feature.getFeatureName(), new LicenseInfoResponse.FeatureStatus(statusMsg, featureStatus.getStatus(), totalLimit, usedLimit, storeValue));
        }

        return featureDetails;
    }

    protected Map<String, String> getActivationDetailsForCurrentLicense() throws LicenseException {

        Map<String, String> activationDetails = new HashMap<>();

        // One entry per ApplicationAgilityFields value, keyed by its toString(), with whatever the
        // agility provider returns (possibly null; a HashMap accepts it).
        for (ApplicationAgilityFields field : ApplicationAgilityFields.values()) {
            String licenseFieldKey = field.toString();
            String licenseFieldValue = nalpApplicationAgilityProvider.getApplicationAgility(licenseFieldKey);
            activationDetails.put(licenseFieldKey, licenseFieldValue);
        }

        activationDetails.put(Constants.COMPUTER_ACTIVATION_ID, licenseRepository.getActivatedComputerId());
        NalLicenseTypes licenseType = licenseRepository.getLicenseType();
        activationDetails.put(Constants.LICENSE_TYPE, licenseType.getLicenseType());
        String subscriptionEndDate = null;
        String subscriptionEndDateWithTimestamp = null;

        // End dates are worked out only for expiration-date and LAN daemon licenses. Every other
        // type stores null under both valid-until keys.
        if (licenseType == NalLicenseTypes.EXPIRATION_DATE || licenseType == NalLicenseTypes.LAN_DAEMON) {
        	LOGGER.debug("Subscription end date : {}, Valid From : {} ", getSubscriptionEndDate(), activationDetails.get("ValidFrom"));
            try {
                // Each getSubscriptionEndDate() call goes to the repository again. The value is
                // parsed with one pattern and formatted twice: once as a date, once with a
                // timestamp.
                if(getSubscriptionEndDate() != null) {
                    subscriptionEndDate = DateUtils
                            .formatDate(DateUtils.parseDate(getSubscriptionEndDate(), Constants.SUBSCRIPTION_END_DATE_PATTERN), Constants.VALID_UNTIL_PATTERN);
                    subscriptionEndDateWithTimestamp = DateUtils.
                            formatDate(DateUtils.parseDate(getSubscriptionEndDate(), Constants.SUBSCRIPTION_END_DATE_PATTERN), Constants.VALID_UNTIL_TIMESTAMP_PATTERN);
                    LOGGER.debug("Subscription end date after formatting : {}", subscriptionEndDate);
                }
            } catch (ParseException e) {
                String error = "error occurred while formatting the date";
                LOGGER.error(error, e);
                // A date the parser cannot read fails the whole details call, not just this field.
                throw new LicenseException(error, e);
            }
        }

        activationDetails.put(Constants.VALID_UNTIL, subscriptionEndDate);
        activationDetails.put(Constants.VALID_UNTIL_WITH_TIMESTAMP, subscriptionEndDateWithTimestamp);

        return activationDetails;
    }

    /**
     * A pool count equal to FEATURE_NOT_AVAILABLE_IN_NALPEIRON is replaced by a text item. Callers
     * therefore receive either a String or a number under the same key. The status is 1 either
     * way.
     */
    @Override
    public LicenseServiceResponse getFeatureElementPoolSize(String featureCode) throws LicenseException {

        CachedFeatureModel featureModel = featureStatusCacheManager.getFeature(featureCode);

        long featureElementPoolSize = featureModel.getPoolCount();

        LicenseServiceResponse response = new LicenseServiceResponse();

        if (featureElementPoolSize == Constants.FEATURE_NOT_AVAILABLE_IN_NALPEIRON) {
            response.addItem(new LicenseServiceResponse.Item("featureElementPoolSize", "Feature doesn't exist in nalpeiron"));
        } else {
            response.addItem(new LicenseServiceResponse.Item("featureElementPoolSize", featureElementPoolSize));
        }
        response.setStatus(1);
        return response;
    }

    /**
     * Unlike the pool-size method, this has no not-available check: the used count is returned as
     * the cache holds it.
     */
    @Override
    public LicenseServiceResponse getUsedFeatureElementPoolCount(String featureCode) throws LicenseException {

        CachedFeatureModel featureModel = featureStatusCacheManager.getFeature(featureCode);

        long usedFeatureElementPoolCount = featureModel.getUsedCount();

        LicenseServiceResponse response = new LicenseServiceResponse();
        response.setStatus(1);
        response.addItem(new LicenseServiceResponse.Item("usedFeatureElementPoolCount", usedFeatureElementPoolCount));

        return response;
    }

    /**
     * Passes the repository value through unchanged. It may be null, which
     * getActivationDetailsForCurrentLicense checks before parsing.
     */
    @Override
    public String getSubscriptionEndDate() throws LicenseException {
        String subscriptionEndDate = licenseRepository.getSubscriptionEndDate();
        return subscriptionEndDate;
    }

    /**
     * Reads the stored list, merges featureCode in, then writes the result back. A read failure
     * throws; a write failure comes back as false in the response.
     */
    @Override
    public FeaturesOnHoldResponse updateFeatureOnHold(String featureCode) throws LicenseException {
        String featuresOnHold = buildFeaturesOnHold(getFeaturesOnHoldFromSecureStore(), featureCode);
        boolean isUpdated = updateFeaturesOnHoldInSecureStore(featuresOnHold);
        return new FeaturesOnHoldResponse(isUpdated);
    }

    /**
     * Turns a secure-store write failure into false after logging it. Both the add and remove
     * paths report that value to the caller.
     */
    public boolean updateFeaturesOnHoldInSecureStore(String featuresOnHold) {

        try {
            secureDataRepository.writeDataToStore(SecureStoreEnum.FEATURES_ON_HOLD.getStoreName(), featuresOnHold);
        } catch (LicenseSecureDataException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * Rewraps any LicenseException from the store in a new one with the same message, so callers
     * see the read failure.
     */
    public String getFeaturesOnHoldFromSecureStore() throws LicenseException {
        try {
            return secureDataRepository.readDataFromStore(SecureStoreEnum.FEATURES_ON_HOLD.getStoreName());
        } catch (LicenseException e) {
            throw new LicenseException(e.getMessage(), e);
        }
    }

    /**
     * The result comes from isFeatureOnHold, which matches ignoring case and surrounding
     * whitespace.
     */
    @Override
    public FeaturesOnHoldResponse getFeatureOnHoldStatus(String featureCode) throws LicenseException {
        boolean isFeatureOnHold = isFeatureOnHold(featureCode);
        return new FeaturesOnHoldResponse(isFeatureOnHold);
    }

    /**
     * Offline only. An empty repository response means the export succeeded; any other text is its
     * error and becomes the status message.
     */
    @Override
    public LicenseServiceResponse exportOfflineLicenseData(String offlineLicenseDataExportStartInterval, String offlineLicenseDataExportEndInterval)
            throws LicenseException {

        if (!nalpeironLibProperties.isOffline()) {
            throw new LicenseException("Error - export offline license data feature is available only in offline mode");
        }
        LicenseServiceResponse response = new LicenseServiceResponse();
        String offlineLicenseDataExportResponse = offlineLicenseRepository.exportOfflineLicenseData(offlineLicenseDataExportStartInterval,
                offlineLicenseDataExportEndInterval);
        if (StringUtils.isEmpty(offlineLicenseDataExportResponse)) {
            response.setStatus(NalLicenseStatus.OFFLINE_LICENSE_DATA_EXPORT_SUCCESSFUL.getStatusCode());
            response.setStatusMessage(NalLicenseStatus.OFFLINE_LICENSE_DATA_EXPORT_SUCCESSFUL.getStatusMsg());
        } else {
            response.setStatus(NalLicenseStatus.OFFLINE_LICENSE_DATA_EXPORT_FAILED.getStatusCode());
            response.setStatusMessage(offlineLicenseDataExportResponse);
        }
        return response;
    }

    /**
     * Reads, filters and writes back. When the last entry is removed, the stored value becomes a
     * single space (see removeFeature).
     */
    @Override
    public FeaturesOnHoldResponse removeFeatureOnHold(String featureCode) throws LicenseException {
        String featuresOnHold = getFeaturesOnHoldFromSecureStore();
        String featuresOnHoldAfterDeletion = removeFeature(featuresOnHold, featureCode);
        boolean isRemoved = updateFeaturesOnHoldInSecureStore(featuresOnHoldAfterDeletion);
        return new FeaturesOnHoldResponse(isRemoved);
    }

    /**
     * The HashSet drops exact duplicates only, matching case and whitespace, and the joined order
     * is not kept. For example, stored "A" and "B" plus code "A" still gives two entries. A blank
     * code rewrites the existing entries unchanged.
     */
    protected String buildFeaturesOnHold(String featuresOnHold, String featureCode) {
        Set<String> uniqueFeatures = new HashSet<>();
        if (StringUtils.isNotBlank(featuresOnHold)) {
            String[] existingFeatures = featuresOnHold.split(Constants.COMMA);
            uniqueFeatures.addAll(Arrays.asList(existingFeatures));
        }
        if (StringUtils.isNotBlank(featureCode)) {
            uniqueFeatures.add(featureCode);
        }
        return String.join(Constants.COMMA, uniqueFeatures);
    }

    /**
     * Drops every entry equal to featureCode, ignoring case. For example, "A" and "B" with "a"
     * leaves "B". A blank input, or removing the last entry, returns a single space rather than an
     * empty string. Readers treat that as no features, because they test with isNotBlank.
     */
    protected String removeFeature(String featuresOnHold, String featureCode) {
        if (StringUtils.isNotBlank(featuresOnHold)) {
            List<String> featuresOnHoldList = Arrays.asList(featuresOnHold.split(Constants.COMMA));
            List<String> featuresOnHoldAfterDeletion = featuresOnHoldList.stream()
                    .filter(featureOnHold -> !featureOnHold.equalsIgnoreCase(featureCode)).collect(Collectors.toList());
            if (!featuresOnHoldAfterDeletion.isEmpty()) {
                return StringUtils.join(featuresOnHoldAfterDeletion.toArray(), Constants.COMMA);
            }
        }
        return " ";
    }

    /**
     * A blank code is never on hold, and the store is not read. Otherwise the match is
     * case-insensitive against the trimmed entries from getFeaturesOnHold.
     */
    protected boolean isFeatureOnHold(String featureCode) throws LicenseException {
        if (StringUtils.isNotBlank(featureCode)) {
            Set<String> featuresOnHold = getFeaturesOnHold();
            if (featuresOnHold != null && !featuresOnHold.isEmpty()) {
                Optional<String> feature = featuresOnHold.stream()
                        .filter(featureOnHold -> featureOnHold.equalsIgnoreCase(featureCode)).findFirst();
                return feature.isPresent();
            }
        }
        return false;
    }

    /**
     * A failed write returns false without logging. activateLicense ignores the result, and
     * importActivatedLicenseCertificate ignores it too.
     */
    public boolean updateActivatedProductVersionInSecureStore(String activatedProductVersion) {
        try {
            secureDataRepository.writeDataToStore(SecureStoreEnum.ACTIVATED_PRODUCT_VERSION.getStoreName(), activatedProductVersion);
        } catch (LicenseException ex) {
            return false;
        }
        return true;
    }

    /**
     * Logs the failure and rewraps it. isNewLicenseActivation catches this and treats the version
     * as unknown.
     */
    public String getActivatedProductVersionFromSecureStore() throws LicenseException {
        try {
            return secureDataRepository.readDataFromStore(SecureStoreEnum.ACTIVATED_PRODUCT_VERSION.getStoreName());
        } catch (LicenseException e) {
            LOGGER.error(e.getMessage(), e);
            throw new LicenseException(e.getMessage(), e);
        }
    }

    /**
     * Method responsible for checking whether the current request is for the new activation or re-activation of already activated license.
     *
     * @param newLicenseCode
     * @param productVersion
     * @return
     */
    protected boolean isNewLicenseActivation(String newLicenseCode, String productVersion) {

        // Cases: a stored "netseat" is always a re-activation. A stored code equal to the new one
        // (ignoring case) is new only when the stored version is missing, unreadable or different.
        // Any other code, or no stored code, is new. For example, stored X at 2.0: X with 2.0
        // gives false, and X with 2.1 gives true.
        String activatedLicenseCode = getActivatedLicenseCode();
        String activatedProductVersion = null;

        if (null != activatedLicenseCode && activatedLicenseCode.equalsIgnoreCase("netseat")) {
            //current activation is electionmode (network)
            return false;
        }

        if (null != activatedLicenseCode && activatedLicenseCode.equalsIgnoreCase(newLicenseCode)) {
            try {
                activatedProductVersion = getActivatedProductVersionFromSecureStore();
            } catch (LicenseException e) {
                LOGGER.warn("License might not be activated or its expired, if you get this repeatedly please contact lorlanix support");
            }
            // The version comparison is case-sensitive, unlike the license code comparison above.
            return ((null == activatedProductVersion || !productVersion.equals(activatedProductVersion)) ? true : false);
        }

        return true;
    }

    /**
     * Get Nalpeiron connection status, check whether the connection established or not. If connection is not established for some reason, error status
     * code and error status message will be returned.
     */
    @Override
    public LicenseServiceResponse getNalpeironConnectionStatus() {
        LicenseServiceResponse response = new LicenseServiceResponse();

        // Stays -1 if the repository call throws. The method never throws; failures are reported
        // only through the status and message.
        int connectionStatus = -1;
        String statusMessage = "";
        try {
            connectionStatus = licenseRepository.getNalpeironConnectionStatus();
            // Only 0 counts as connected. Any other returned code gets the failure text but keeps
            // its own value as the status.
            statusMessage = connectionStatus == 0 ? "Success - connected to the Nalpeiron server." : "Failure - unable to connect to the Nalpeiron server.";
        } catch (LicenseException e) {
            String errorMessage = String.format("Error - while connecting to Nalpeiron server. %s", e.getMessage());
            statusMessage = e.getMessage();
            LOGGER.error(errorMessage, e);
        } catch (Exception ex) {
            statusMessage = "Unknown error - connection status could not be determined.";
            LOGGER.error("Unexpected exception while connecting to Nalpeiron. {}", ex);
        }
        response.setStatus(connectionStatus);
        response.setStatusMessage(statusMessage);

        return response;
    }

    @Override
    public Set<String> getFeaturesOnHold() throws LicenseException {
        Set<String> featuresOnHoldSet = new HashSet<>();
        String featuresOnHold = getFeaturesOnHoldFromSecureStore();
        // Entries are trimmed, and a blank stored value gives an empty set. That includes the
        // single space removeFeature writes after the last removal.
        if (StringUtils.isNotBlank(featuresOnHold)) {
            featuresOnHoldSet = Arrays.stream(featuresOnHold.split(Constants.COMMA)).map(String::trim).collect(Collectors.toSet());
        }
        return featuresOnHoldSet;
    }

    @Override
    public LicenseServiceResponse updateUsageReportingStats(UsageReportingStats usageReportingStats) throws LicenseException {
        LicenseServiceResponse response = new LicenseServiceResponse();
        // A null input returns -1 without serialising or writing anything.
        if (usageReportingStats == null) {
            response.setStatus(-1);
            response.setStatusMessage("Invalid input: usage reporting stats is null");
            return response;
        }
        try {
            // Stores the stats as one JSON string, replacing any earlier value.
            String data = objectMapper.writeValueAsString(usageReportingStats);

            if (StringUtils.isBlank(data)) {
                response.setStatus(-1);
                response.setStatusMessage("Failed to update reporting stats: serialization resulted in empty data");
                return response;
            }
            // Any exception from this write, like a serialisation error, is logged and falls
            // through to the -1 response below.
            secureDataRepository.writeDataToStore(SecureStoreEnum.USAGE_REPORTING_STATS.getStoreName(), data);
            // If no exception is thrown, set success status
            response.setStatus(1);
            response.setStatusMessage("Usage reporting stats updated successfully");
            return response;
        } catch (JsonProcessingException ex) {
            LOGGER.error("Error serializing usageReportingStats while updating", ex);
        } catch (Exception ex) {
            LOGGER.error("Error occurred while updating usageReportingStats", ex);
        }
        // Reached by every failure in the try block, whether in serialisation or in the store
        // write.
        response.setStatus(-1);
        response.setStatusMessage("Failed to serialize usage reporting stats");
        return response;
    }

    /**
     * A store read failure propagates, since only JSON errors are caught below. Blank stored data
     * returns a fresh UsageReportingStats with default values.
     */
    @Override
    public UsageReportingStats getUsageReportingStats() throws LicenseException {
        UsageReportingStats usageReportingStats = new UsageReportingStats();
        String usageReportingData = secureDataRepository.readDataFromStore(SecureStoreEnum.USAGE_REPORTING_STATS.getStoreName());
        if (StringUtils.isBlank(usageReportingData)) {
            LOGGER.warn("No usage reporting data found in store.");
            return usageReportingStats;
        }
        try {
            // If parsing fails, the fresh default object is returned. No leader, saved flag or
            // forced leader is added to it.
            usageReportingStats = objectMapper.readValue(usageReportingData, UsageReportingStats.class);
            // The current leader replaces the stored one only when the store has a non-blank
            // leader id. Otherwise the value parsed from JSON is kept.
            LeaderMailStore currentLeaderFromStore = leaderElectionService.getCurrentLeaderFromStore("");
            if (currentLeaderFromStore != null && StringUtils.isNotBlank(currentLeaderFromStore.getLeaderLorlanixId())) {
                usageReportingStats.setCurrentLicenseLeader(currentLeaderFromStore.getLeaderLorlanixId());
            }
            //mark it as saved in LDS
            usageReportingStats.setUsageReportingStatsSavedInLDS(true);
            // include forced leader details
            usageReportingStats.setForcedLeaderLorlanixId(leaderElectionService.getForcedLeaderFromStore());
        } catch (JsonProcessingException e) {
            LOGGER.error("Failed to parse usage reporting data from store", e);
        }
        return usageReportingStats;
    }

}
