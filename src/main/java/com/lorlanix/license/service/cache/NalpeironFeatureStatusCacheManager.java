/*
 * Keeps an in-memory map from feature code to CachedFeatureModel, filled from the Nalpeiron
 * license repository and kept in step with it. load fills the map for every product feature once a
 * license code is installed and the license is active, and getFeature adds single entries on
 * demand. checkoutSeat and releaseSeat change pool seat counts only on the cached model. Every
 * five minutes syncCache calls syncDetails through the Spring proxy; syncDetails refreshes each
 * cached status and pool size and pushes local used-count differences to the server. Every status
 * passes through evaluateFeatureStatus, which applies the on-hold list from the secure store.
 */
package com.lorlanix.license.service.cache;

import com.lorlanix.license.service.activation.LicenseCodeRegisterHandler;
import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.exceptions.LicenseStateException;
import com.lorlanix.license.service.model.CachedFeatureModel;
import com.lorlanix.license.service.product.Feature;
import com.lorlanix.license.service.product.FeatureType;
import com.lorlanix.license.service.product.ProductDetailsProvider;
import com.lorlanix.license.service.repositories.NalpeironLicenseRepository;
import com.lorlanix.license.service.repositories.SecureDataRepository;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.retry.RetryContext;
import org.springframework.retry.annotation.Recover;
import org.springframework.retry.annotation.Retryable;
import org.springframework.retry.support.RetrySynchronizationManager;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class NalpeironFeatureStatusCacheManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(NalpeironFeatureStatusCacheManager.class);
    /**
     * A ConcurrentHashMap lets concurrent callers and the scheduled sync read and write entries;
     * nothing here removes entries.
     */
    private Map<String, CachedFeatureModel> cachedFeatureModelMap;
    @Autowired
    private ProductDetailsProvider productDetailsProvider;
    @Autowired
    private NalpeironLicenseRepository nalpeironLicenseRepository;
    @Autowired
    private LicenseCodeRegisterHandler licenseCodeRegisterHandler;
    @Autowired
    private SecureDataRepository secureDataRepository;
    @Autowired
    private ApplicationContext context;

    public NalpeironFeatureStatusCacheManager() {
        cachedFeatureModelMap = new ConcurrentHashMap<>();
    }

    public void load() throws LicenseException {
        // getActivatedLicenseCode throws LicenseNotYetActivated when nothing is stored. This check
        // therefore only catches a held code that is null or empty, and then returns without
        // touching the map.
        if (StringUtils.isEmpty(licenseCodeRegisterHandler.getActivatedLicenseCode())) {
            LOGGER.error("license not installed yet");
            return;
        }

        // Any status other than REGULAR_ACTIVE or PROD_DAEMON_NETWORK leaves the map as it was.
        if (!isLicenseActive()) {
            LOGGER.error("Feature loading skipped: license is not in active status");
            return;
        }

        List<Feature> features = productDetailsProvider.getFeatures();

        // An existing entry for the same code is replaced by a freshly fetched model, so seats
        // checked out only locally are overwritten by the server's counts.
        for (Feature feature : features) {
            CachedFeatureModel cachedFeatureModel = fetchFeature(feature);
            cachedFeatureModelMap.put(feature.getFeatureCode(), cachedFeatureModel);
        }
    }

    public CachedFeatureModel getFeature(String featureCode) throws LicenseException {
        CachedFeatureModel cachedFeatureModel = cachedFeatureModelMap.get(featureCode);
        // On a miss the feature is looked up in the product details, fetched from the server and
        // cached for later calls.
        if (cachedFeatureModel == null) {
            Feature featureByCode = productDetailsProvider.getFeatureByCode(featureCode);
            cachedFeatureModel = fetchFeature(featureByCode);
            cachedFeatureModelMap.put(featureCode, cachedFeatureModel);
        }
        return cachedFeatureModel;
    }

    public CachedFeatureModel checkoutSeat(String featureCode, int seatCount) throws LicenseException {
        CachedFeatureModel cachedFeature = getFeature(featureCode);
        if (!cachedFeature.getFeatureType().equals(FeatureType.ELEMENT_POOL)) {
            throw new InvalidParameterException(featureCode + " is not of type Element pool");
        }

        // A request for more seats than remain fails before the model is touched, and a false
        // return from checkoutOutSeats is reported the same way. The server only learns of the
        // change at the next sync.
        long remainingSeats = cachedFeature.getRemainingSeats();

        if (seatCount > remainingSeats) {
            throw new LicenseStateException("No remaining seats available to checkout feature:" + featureCode);
        }

        if (!cachedFeature.checkoutOutSeats(seatCount)) {
            throw new LicenseStateException("No remaining seats available to checkout feature:" + featureCode);
        }

        return cachedFeature;
    }

    public CachedFeatureModel releaseSeat(String featureCode, int seatCount) throws LicenseException {
        CachedFeatureModel cachedFeature = getFeature(featureCode);
        if (!cachedFeature.getFeatureType().equals(FeatureType.ELEMENT_POOL)) {
            throw new InvalidParameterException(featureCode + " is not of type Element pool");
        }

        // Releasing more seats than are in use fails before the model changes, and a false return
        // from releaseSeats gives the same error.
        long usedCount = cachedFeature.getUsedCount();
        if (seatCount > usedCount) {
            throw new LicenseStateException("release count is more than the used count of the feature:" + featureCode);
        }

        if (!cachedFeature.releaseSeats(seatCount)) {
            throw new LicenseStateException("release count is more than the used count of the feature:" + featureCode);
        }

        return cachedFeature;
    }

    protected CachedFeatureModel fetchFeature(Feature feature) throws LicenseException {
        // The status is fetched and adjusted by evaluateFeatureStatus first. Pool size and used
        // count are fetched only for ELEMENT_POOL features, whatever their status.
        NalFeatureStatus featureStatus = nalpeironLicenseRepository.getFeatureStatus(feature.getFeatureCode());
        CachedFeatureModel cachedFeatureModel = new CachedFeatureModel();
        cachedFeatureModel.setCode(feature.getFeatureCode());
        cachedFeatureModel.setFeatureType(feature.getFeatureType());
        featureStatus = evaluateFeatureStatus(cachedFeatureModel, featureStatus);
        cachedFeatureModel.setNalFeatureStatus(featureStatus);
        if (feature.getFeatureType().equals(FeatureType.ELEMENT_POOL)) {
            cachedFeatureModel.setPoolCount(nalpeironLicenseRepository.getFeatureElementPoolSize(feature.getFeatureCode()));
            cachedFeatureModel.setUsedCount(nalpeironLicenseRepository.getUsedFeatureElementPoolCount(feature.getFeatureCode()));
        }

        return cachedFeatureModel;
    }

    /**
     * Runs every 300000 ms (five minutes), starting five minutes after startup.
     */
    @Scheduled(
            initialDelay = 300000L,
            fixedRate = 300000L
    )
    public void syncCache() throws LicenseException {
        LOGGER.debug("SYNC - license info sync started. . ");
        // call through the Spring proxy so that @Retryable applies
        context.getBean(NalpeironFeatureStatusCacheManager.class).syncDetails();
    }

    /**
     * A LicenseStateException thrown out of this method is retried, up to three attempts in all.
     * Once those attempts are used up, recover receives the exception and logs it instead of
     * rethrowing.
     */
    @Retryable(
            value = {LicenseStateException.class},
            maxAttempts = 3
    )
    public void syncDetails() throws LicenseException {
        try {
            // Tags the retry context with the method name. The context is null when the method
            // runs without the retry proxy, so the null check is needed.
            RetryContext context = RetrySynchronizationManager.getContext();
            if (context != null) {
                context.setAttribute("method.details", this.getClass().getName() + ".syncDetails");
            }

            // Read first, so a missing license ends the run through the LicenseNotYetActivated
            // catch below. The code is also passed to the pool checkout and release calls.
            String installedLicenseCode = licenseCodeRegisterHandler.getActivatedLicenseCode();
            if (!isLicenseActive()) {
                LOGGER.error("SYNC - license info sync skipped as license is not in active status");
                return;
            }

            // Only codes already in the map are synced; features never loaded or requested are not
            // refreshed.
            for (String featureCode : cachedFeatureModelMap.keySet()) {
                CachedFeatureModel cachedFeatureModel = cachedFeatureModelMap.get(featureCode);
                NalFeatureStatus featureStatus = nalpeironLicenseRepository.getFeatureStatus(featureCode);
                featureStatus = evaluateFeatureStatus(cachedFeatureModel, featureStatus);
                cachedFeatureModel.setNalFeatureStatus(featureStatus);
                boolean isElementPoolFeature = cachedFeatureModel.getFeatureType().equals(FeatureType.ELEMENT_POOL);
                // Pool size is refreshed for authorized and grace-period features, but used counts
                // are reconciled only for authorized ones.
                if (isElementPoolFeature && (NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.equals(featureStatus) || NalFeatureStatus.FEATURE_IN_GRACE_PERIOD.equals(featureStatus))) {
                    long featureElementPoolSize = nalpeironLicenseRepository.getFeatureElementPoolSize(cachedFeatureModel.getCode());
                    cachedFeatureModel.setPoolCount(featureElementPoolSize);
                }

                if (isElementPoolFeature && NalFeatureStatus.FEATURE_STATUS_AUTHORIZED.equals(featureStatus)) {
                    long currentUsedCount = cachedFeatureModel.getUsedCount();
                    long serverUsedCount = nalpeironLicenseRepository.getUsedFeatureElementPoolCount(cachedFeatureModel.getCode());
                    // The local count wins. For example, 7 used locally against 4 on the server
                    // checks out 3 on the server, and 2 locally against 5 releases 3.
                    // Math.toIntExact throws ArithmeticException if the difference does not fit in
                    // an int.
                    if (serverUsedCount < currentUsedCount) {
                        int usedCountSyncValue = Math.toIntExact(currentUsedCount - serverUsedCount);
                        nalpeironLicenseRepository.checkoutPool(cachedFeatureModel.getCode(), installedLicenseCode, usedCountSyncValue);
                    } else if (serverUsedCount > currentUsedCount) {
                        int usedCountSyncValue = Math.toIntExact(serverUsedCount - currentUsedCount);
                        nalpeironLicenseRepository.releasePool(cachedFeatureModel.getCode(), installedLicenseCode, usedCountSyncValue);
                    }
                }
            }

            LOGGER.info("SYNC - license sync completed.");
        } catch (LicenseNotYetActivated e) {
            LOGGER.warn("SYNC not possible - license not yet activated");
        }

    }

    @Recover
    public void recover(Exception e) {
        LOGGER.warn(String.format("Fallback for the sync details after retries: %s", e.getMessage()));
    }

    private boolean isLicenseActive() throws LicenseException {
        NalLicenseStatus licenseStatus = nalpeironLicenseRepository.getLicenseStatus();
        // True only for REGULAR_ACTIVE or PROD_DAEMON_NETWORK.
        return !NalLicenseStatus.REGULAR_ACTIVE.equals(licenseStatus) && !NalLicenseStatus.PROD_DAEMON_NETWORK.equals(licenseStatus) ? false : true;
    }

    public NalFeatureStatus evaluateFeatureStatus(CachedFeatureModel cachedFeatureModel, NalFeatureStatus newFeatureStatus) throws LicenseException {
        FeatureType featureType = cachedFeatureModel.getFeatureType();
        NalFeatureStatus statusToReturn = newFeatureStatus;
        // A feature on hold is reported as FEATURE_IN_GRACE_PERIOD. This applies to every type
        // except SECURE_STORE and is skipped when the entitlement is not found; checking the hold
        // list reads the secure store.
        if (!NalFeatureStatus.ENTITLEMENT_NOT_FOUND.equals(newFeatureStatus) && !FeatureType.SECURE_STORE.equals(featureType) && this.isFeatureOnHold(cachedFeatureModel.getCode())) {
            statusToReturn = NalFeatureStatus.FEATURE_IN_GRACE_PERIOD;
        }

        // This rule tests the incoming status, not statusToReturn. A FLOATING or ELEMENT_POOL
        // feature with FEATURE_STATUS_EMPTY therefore becomes FEATURE_STATUS_AUTHORIZED even when
        // the hold rule above chose grace period.
        if ((FeatureType.FLOATING.equals(cachedFeatureModel.getFeatureType()) || FeatureType.ELEMENT_POOL.equals(cachedFeatureModel.getFeatureType())) && NalFeatureStatus.FEATURE_STATUS_EMPTY.equals(newFeatureStatus)) {
            LOGGER.debug("Feature {} is active but yet not used, original Status:{}", cachedFeatureModel, cachedFeatureModel.getCode());
            statusToReturn = NalFeatureStatus.FEATURE_STATUS_AUTHORIZED;
        }

        return statusToReturn;
    }

    /**
     * The secure store is read on every call. The stored value is split on Constants.COMMA, and
     * entries are compared as split, ignoring case. A blank feature code or a blank stored list
     * gives false.
     */
    protected boolean isFeatureOnHold(String featureCode) throws LicenseException {
        if (StringUtils.isNotBlank(featureCode)) {
            String featuresOnHold = this.getFeaturesOnHoldFromSecureStore();
            if (StringUtils.isNotBlank(featuresOnHold)) {
                List<String> featuresOnHoldList = Arrays.asList(featuresOnHold.split(Constants.COMMA));
                Optional<String> feature = featuresOnHoldList.stream().filter(featureOnHold -> featureOnHold.equalsIgnoreCase(featureCode)).findFirst();
                return feature.isPresent();
            }
        }

        return false;
    }

    public String getFeaturesOnHoldFromSecureStore() throws LicenseException {
        try {
            return secureDataRepository.readDataFromStore(SecureStoreEnum.FEATURES_ON_HOLD.getStoreName());
        } catch (LicenseException e) {
            // Any LicenseException from the read is rewrapped as a plain LicenseException with the
            // same message, so callers cannot catch it by its original subtype.
            throw new LicenseException(e.getMessage(), e);
        }
    }
}
