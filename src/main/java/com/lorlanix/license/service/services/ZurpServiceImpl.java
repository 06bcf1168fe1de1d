/*
 * Posts usage data through ZurpRepository, first resolving which deployment it belongs to, and
 * keeps a per-day history in the secure store so failed posts can be resent. saveUsage resolves
 * the deployment, using a cached copy when its license id matches the request and otherwise
 * fetching and caching one. It then resends earlier failures, fills deployment and
 * previous-license fields into the request, posts it and appends a success record. On any error it
 * appends a failure record unless the message names an unknown license, then rethrows. The
 * USAGE_DATA store holds a JSON list of UsageDataRecord, oldest first, at most one per day, capped
 * at the retention setting.
 */
package com.lorlanix.license.service.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.activation.LicenseCodeRegisterHandler;
import com.lorlanix.license.service.constants.UsageReportingConstants;
import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.repositories.LicenseRepository;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.repositories.ZurpRepository;
import com.lorlanix.license.service.request.DeploymentRequest;
import com.lorlanix.license.service.request.FailedUsageRecord;
import com.lorlanix.license.service.request.UsageDataRecord;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.response.DeploymentResponse;
import com.lorlanix.license.service.response.UsageDataResponse;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ZurpServiceImpl implements ZurpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZurpServiceImpl.class);
    /**
     * A separate logger named BACKLOG carries the retry messages from resendFailedUsageData, so
     * they can be filtered apart from this class's logger.
     */
    private static final Logger BACKLOG_LOGGER = LoggerFactory.getLogger("BACKLOG");

    @Autowired
    private RestTemplate zurpRestTemplate;

    @Autowired
    private LicenseCodeRegisterHandler licenseCodeRegisterHandler;

    @Autowired
    private LicenseRepository licenseRepository;

    @Autowired
    private SecureDataRepository secureDataRepository;
    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private ZurpRepository zurpRepository;

    @Value("${zurp.deployment.api.url}")
    private String zurpDeploymentURL;

    @Value("${zurp.usage.api.url}")
    private String zurpUsageURL;

    /**
     * Upper bound on how many daily records the usage history keeps; when it is exceeded, the
     * oldest entries are dropped from the front.
     */
    @Value("${usage.retention.days}")
    private int usageDataRetentionDays;

    /**
     * The steps run in a fixed order. setPreviousLicenseDetails must read the history before
     * persistUsageHistory appends this run's record, so the previous fields come from the last
     * record stored earlier. resendFailedUsageData only flips flags, so it leaves that last record
     * in place.
     */
    @Override
    public UsageDataResponse saveUsage(UsageDataRequest usageDataRequest)
            throws UsageReportingException, LicenseSecureDataException {
        try {
            // A null deployment becomes an exception so nothing is posted without deployment ids;
            // it is caught below like any other failure.
            DeploymentResponse deploymentResponse = resolveDeployment(usageDataRequest);
            if (deploymentResponse == null) {
                throw new UsageReportingException("[ZURM] Deployment details not found.");
            }

            // Older failures are retried before the new data is posted; this call swallows its own
            // errors, so a retry problem never stops the new post.
            resendFailedUsageData();
            LOGGER.info("[ZURM] Started processing the newer records, [TIME] : {}", System.currentTimeMillis());
            // Overwrites the request's activation id, deployment uuid, license id and organization
            // id with the deployment's values, so what is posted and recorded follows the resolved
            // deployment.
            enrichUsageRequest(usageDataRequest, deploymentResponse);
            setPreviousLicenseDetails(usageDataRequest);
            UsageDataResponse response = zurpRepository.saveUsageData(usageDataRequest);
            // Success is recorded only after the repository call has returned; if today already
            // has a record, nothing new is written.
            persistUsageHistory(usageDataRequest, true);
            LOGGER.info("[ZURM] Completed processingt the newer records");
            return response;

        } catch (Exception e) {
            String errorMsg = "[ZURM] Error occurred while posting the data to Usage Portal.";
            LOGGER.error(errorMsg, e);

            String message = e.getMessage();
            // Only the caught exception's own message is checked, not its cause. A message
            // containing the LICENSE_NOT_FOUND constant skips the failure record, so an unknown
            // license is never queued for resend.
            boolean isLicenseNotFound = message != null && message.contains(UsageReportingConstants.LICENSE_NOT_FOUND);

            // Failed records are kept for a later resend, unless the license itself is unknown
            if (!isLicenseNotFound) {
                persistUsageHistory(usageDataRequest, false);
            }

            throw new UsageReportingException(errorMsg, e);
        }
    }

    /**
     * Cache lookup keyed on license id: a stored deployment is reused only when its license id
     * equals the request's. A different license forces a fresh fetch, and that result replaces the
     * cached entry.
     */
    protected DeploymentResponse resolveDeployment(UsageDataRequest usageDataRequest) throws Exception {
        String storedDeployment = secureDataRepository.readDataFromStore(SecureStoreEnum.DEPLOYMENT_DETAILS.getStoreName());
        if (!StringUtils.isEmpty(storedDeployment)) {
            DeploymentResponse cachedDeployment = objectMapper.readValue(storedDeployment, DeploymentResponse.class);
            if (usageDataRequest.getLicenseId().equals(cachedDeployment.getLicenseId())) {
                LOGGER.debug("[ZURM] Using cached deployment details");
                return cachedDeployment;
            }
        }
        LOGGER.info("[ZURM] Deployment details not found or license mismatch, fetching from Usage Portal.");
        DeploymentRequest deploymentRequest = buildDeploymentRequest(usageDataRequest);
        DeploymentResponse deploymentResponse = getDeployment(deploymentRequest);

        // The fetched deployment is written back as JSON, replacing any deployment cached for
        // another license.
        secureDataRepository.writeDataToStore(SecureStoreEnum.DEPLOYMENT_DETAILS.getStoreName(),
                objectMapper.writeValueAsString(deploymentResponse));
        return deploymentResponse;
    }

    /**
     * Builds the lookup from the currently activated license code, not from the request's license
     * id; only the deployment name comes from the request.
     */
    protected DeploymentRequest buildDeploymentRequest(UsageDataRequest usageDataRequest) throws LicenseException {
        String licenseCode = licenseCodeRegisterHandler.getActivatedLicenseCode();
        DeploymentRequest deploymentRequest = new DeploymentRequest();
        deploymentRequest.setDeploymentName(usageDataRequest.getDeploymentName());
        deploymentRequest.setLicenseId(licenseCode);
        // The activation id is the computer id and the license code joined with no separator, e.g.
        // computer id PC7 and code AB12 give PC7AB12.
        deploymentRequest.setActivationId(String.format("%s%s", licenseRepository.getActivatedComputerId(), licenseCode));
        return deploymentRequest;
    }

    protected void enrichUsageRequest(UsageDataRequest request, DeploymentResponse deploymentResponse) {
        request.setActivationId(deploymentResponse.getActivationId());
        request.setDeploymentUuid(deploymentResponse.getDeploymentUuid());
        request.setLicenseId(deploymentResponse.getLicenseId());
        request.setOrganizationId(deploymentResponse.getOrganizationId());
    }

    /**
     * Appends one record to the stored history; when updateUsageDataHistory returns empty because
     * today already has a record, the store is left as it is.
     */
    protected void persistUsageHistory(UsageDataRequest request, boolean success)
            throws LicenseSecureDataException, UsageReportingException {
        LOGGER.info("[ZURM] updating the usage data into secure store");
        Optional<String> updatedHistory = updateUsageDataHistory(request, success);
        if (updatedHistory.isPresent()) {
            secureDataRepository.writeDataToStore(SecureStoreEnum.USAGE_DATA.getStoreName(), updatedHistory.get());
        }
    }

    /**
     * Retries each stored record flagged as not posted, one at a time, and marks it posted on
     * success. An error on a single record is logged and the loop moves on; any outer error is
     * logged rather than thrown.
     */
    public void resendFailedUsageData() {
        try {
            BACKLOG_LOGGER.info("[BACKLOG] started processing the failed records, [TIME] : {}", System.currentTimeMillis());
            String existingData = secureDataRepository.readDataFromStore(SecureStoreEnum.USAGE_DATA.getStoreName());

            if (StringUtils.isEmpty(existingData)) {
                return;
            }

            // The collection type makes Jackson build UsageDataRecord objects instead of generic
            // maps.
            List<UsageDataRecord> history = objectMapper.readValue(
                            existingData,
                            objectMapper.getTypeFactory()
                            .constructCollectionType(List.class, UsageDataRecord.class));

            boolean updated = false;
            for (UsageDataRecord record : history) {
                // Boolean.FALSE.equals skips records whose flag is null as well as those already
                // posted; records without an organization id are never retried.
                if (Boolean.FALSE.equals(record.getIsSuccessfullyPosted())
                        && StringUtils.isNotBlank(record.getOrganizationId())) {
                    LOGGER.info("[ZURM] Started processing the failed records for date {}", record.getRecordedAt());
                    BACKLOG_LOGGER.info("[BACKLOG] PUR failure record found for date {}", record.getRecordedAt());

                    try {
                        UsageDataRequest request = new UsageDataRequest();
                        request.setData(record.getData());
                        request.setDeploymentUuid(record.getDeploymentUuid());
                        request.setLicenseId(record.getLicenseId());
                        request.setActivationId(record.getActivationId());
                        request.setPreviousLicenseId(record.getPreviousLicenseId());
                        request.setPreviousActivationId(record.getPreviousActivationId());
                        request.setOrganizationId(record.getOrganizationId());
                        request.setVersion(record.getVersion());
                        request.setDeploymentName(record.getDeploymentName());
                        // Rebuilds the original request from the stored record and pairs it with
                        // the record's original recordedAt timestamp.
                        FailedUsageRecord failedUsageRecord = new FailedUsageRecord(request, record.getRecordedAt());
                        zurpRepository.postFailedUsageData(failedUsageRecord);
                        // The flag changes only on the in-memory record; it reaches the store
                        // through the single rewrite after the loop.
                        record.setIsSuccessfullyPosted(true);
                        updated = true;
                    } catch (Exception ex) {
                        BACKLOG_LOGGER.warn("[FAILED] error occurred while posting failed records for usage data recordedAt={}", record.getRecordedAt(), ex);
                    }
                }
            }

            // The store is rewritten only when at least one record was flipped, so a run where
            // every retry fails leaves it untouched.
            if (updated) {
                secureDataRepository.writeDataToStore(
                        SecureStoreEnum.USAGE_DATA.getStoreName(),
                        objectMapper.writeValueAsString(history));
            }
        } catch (Exception e) {
            BACKLOG_LOGGER.error("[FAILED] Error occurred while processing failed requests ", e);
        }
        BACKLOG_LOGGER.info("[BACKLOG] Completed processing the failed records");
    }

    /**
     * Delegates straight to the repository; resolveDeployment calls this on a cache miss.
     */
    @Override
    public DeploymentResponse getDeployment(DeploymentRequest deploymentRequest)
            throws UsageReportingException, LicenseException {
        return zurpRepository.fetchDeployment(deploymentRequest);
    }

    /**
     * Reads the stored history, or starts an empty list when the store is empty, appends a record
     * for this request and returns the trimmed list as JSON. Any read, parse or serialize error
     * becomes UsageReportingException.
     */
    protected Optional<String> updateUsageDataHistory(UsageDataRequest usageDataRequest, Boolean isSuccessfullyPosted)
            throws UsageReportingException {
        try {
            String existingData = secureDataRepository.readDataFromStore(SecureStoreEnum.USAGE_DATA.getStoreName());
            List<UsageDataRecord> history;

            if (!StringUtils.isEmpty(existingData)) {
                history = objectMapper.readValue(existingData,
                        objectMapper.getTypeFactory().constructCollectionType(List.class, UsageDataRecord.class));
            } else {
                history = new ArrayList<>();
            }

            // Only one record per day is kept
            if (!history.isEmpty()) {
                UsageDataRecord lastRecord = history.get(history.size() - 1);
                LocalDateTime lastRecordedAt = LocalDateTime.parse(lastRecord.getRecordedAt(), UsageDataRecord.FORMATTER);
                // Only the newest entry's date is compared, using the system default zone. If it
                // was recorded at 09:00 today, a second call today returns empty, so a later
                // failure on the same day is not stored either.
                if (lastRecordedAt.toLocalDate().isEqual(LocalDate.now())) {
                    LOGGER.info("[ZURM] Records is already present for this date - " + LocalDate.now());
                    return Optional.empty();
                }
            }
            history.add(new UsageDataRecord(usageDataRequest, isSuccessfullyPosted));

            // Keep only the most recent records within the retention window
            if (history.size() > usageDataRetentionDays) {
                // With a retention of 30 and 31 entries after the add, subList(1, 31) keeps the
                // newest 30; this view is serialized right below.
                history = history.subList(history.size() - usageDataRetentionDays, history.size());
            }
            return Optional.of(objectMapper.writeValueAsString(history));
        } catch (Exception e) {
            throw new UsageReportingException("[ZURM] Error occurred while fetching usage history", e);
        }
    }

    /**
     * Copies the license and activation ids from the newest stored record into the request's
     * previous fields. An empty store, an empty list or null ids leave those fields as they were.
     */
    private void setPreviousLicenseDetails(UsageDataRequest usageDataRequest)
            throws LicenseSecureDataException, JsonProcessingException {
        String usageHistoryString = secureDataRepository.readDataFromStore(SecureStoreEnum.USAGE_DATA.getStoreName());
        if (!StringUtils.isEmpty(usageHistoryString)) {
            List<UsageDataRecord> usageHistory = objectMapper.readValue(usageHistoryString,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, UsageDataRecord.class));
            if (usageHistory != null && !usageHistory.isEmpty()) {
                UsageDataRecord lastRecord = usageHistory.get(usageHistory.size() - 1);
                if (lastRecord != null) {
                    if (lastRecord.getLicenseId() != null) {
                        usageDataRequest.setPreviousLicenseId(lastRecord.getLicenseId());
                    }
                    if (lastRecord.getActivationId() != null) {
                        usageDataRequest.setPreviousActivationId(lastRecord.getActivationId());
                    }
                }
            }
        }
    }
}
