/*
 * Contract for validating a license request against the license proxy, returning its status
 * response or throwing LicenseException.
 */
package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.response.LicenseValidationResponse;

public interface LicenseProxyService {

	LicenseValidationResponse validateLicense(LicenseValidationRequest validateRequest) throws LicenseException;
	
}
