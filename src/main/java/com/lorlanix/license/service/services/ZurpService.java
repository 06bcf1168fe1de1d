/*
 * Two usage-reporting operations: getDeployment looks up deployment details for a license
 * activation, and saveUsage posts a usage data request and returns a UsageDataResponse. Both
 * declare UsageReportingException, and saveUsage also declares LicenseSecureDataException.
 */
package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.request.DeploymentRequest;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.response.DeploymentResponse;
import com.lorlanix.license.service.response.UsageDataResponse;

public interface ZurpService {

    DeploymentResponse getDeployment(DeploymentRequest deploymentRequest) throws UsageReportingException, LicenseException;
    UsageDataResponse saveUsage(UsageDataRequest usageDataRequest)
            throws UsageReportingException, LicenseSecureDataException;
}
