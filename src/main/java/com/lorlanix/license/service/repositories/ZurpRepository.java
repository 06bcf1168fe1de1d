/*
 * Declares the calls for usage reporting: fetching deployment details for a DeploymentRequest,
 * saving usage data from a UsageDataRequest, and posting a FailedUsageRecord. Saving and posting
 * both answer with a UsageDataResponse. Every operation can fail with either
 * UsageReportingException or LicenseException, so callers must handle both.
 */
package com.lorlanix.license.service.repositories;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.request.DeploymentRequest;
import com.lorlanix.license.service.request.FailedUsageRecord;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.response.DeploymentResponse;
import com.lorlanix.license.service.response.UsageDataResponse;

/**
 *
 * interface for zurp specific ops (usage record write and fetching deployment details)
 *
 */
public interface ZurpRepository {

    DeploymentResponse fetchDeployment(DeploymentRequest deploymentRequest)
            throws UsageReportingException, LicenseException;

    UsageDataResponse saveUsageData(UsageDataRequest usageDataRequest)
            throws UsageReportingException, LicenseException;

    UsageDataResponse postFailedUsageData(FailedUsageRecord failedUsageRecord) throws UsageReportingException, LicenseException;

}
