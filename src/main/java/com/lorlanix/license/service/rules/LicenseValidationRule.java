/*
 * Activation rule that asks the license proxy to validate a request and turns the answer into
 * entries of the caller's violation map, keyed by status code. apply reads the activated product
 * version from the secure store only when the request carries an activated license code. It then
 * calls LicenseProxyService.validateLicense and hands the result to prepareStatus, which maps the
 * proxy's status to a violation. Any exception along that path is caught and recorded in the map
 * instead of being thrown, so callers only inspect the map.
 */
package com.lorlanix.license.service.rules;

import com.lorlanix.license.service.enums.ActivationRuleStatus;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.response.LicenseValidationResponse;
import com.lorlanix.license.service.services.LicenseProxyService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenseValidationRule implements ActivationRule {

	private static final Logger log = LoggerFactory.getLogger(LicenseValidationRule.class);

	@Autowired
	private LicenseProxyService licenseProxyService;

	@Autowired
	private SecureDataRepository secureDataRepository;

	@Override
	public void apply(final LicenseValidationRequest licenseValidationRequest,
			final Map<Integer, String> ruleViolationStatusMap) {
		if (!condition(licenseValidationRequest)) {
			log.debug("Skipping rule Support EndDate Validation check, since rule condition does not passed");
			return;
		}

		// Stays null when there is no activated code or the secure store read fails; prepareStatus
		// then falls back on the request's activated code.
		String activatedProductVersion = null;
		try {
			final String activatedLicenseCode = licenseValidationRequest.getActivatedLicenseCode();

			if (null != activatedLicenseCode) {
				try {
					activatedProductVersion = this.getActivatedProductVersionFromSecureStore();
				} catch (final LicenseException e) {
					// A store failure is only logged, so validation against the proxy still runs.
					log.info("License might not be activated or its expired, if you get this repeatedly please contact lorlanix support");
				}
			}

			final LicenseValidationResponse licenseValidationResult = licenseProxyService
					.validateLicense(licenseValidationRequest);

			log.debug("licenseValidationResult : {}", licenseValidationResult.getStatus());
			prepareStatus(activatedProductVersion, licenseValidationResult, ruleViolationStatusMap,licenseValidationRequest);
		} catch (final Exception e) {
			final String errorMsg = e.getMessage();
			// Matching works on message text: LicenseProxyServiceImpl rewraps client failures with
			// just their message, so a refused connection, for example, becomes
			// LICENSE_SERVER_UNREACHABLE.
			if (errorMsg.contains("Invalid License Code") || errorMsg.contains("License details could not found")) {
				ruleViolationStatusMap.put(ActivationRuleStatus.INVALID_LICENSE_CODE.getStatusCode(),
						ActivationRuleStatus.INVALID_LICENSE_CODE.getStatusMsg());
			} else if (errorMsg.contains("Connection refused")) {
				ruleViolationStatusMap.put(ActivationRuleStatus.LICENSE_SERVER_UNREACHABLE.getStatusCode(),
						ActivationRuleStatus.LICENSE_SERVER_UNREACHABLE.getStatusMsg());
			}
			
			// Added for every exception, alongside any more specific entry put above.
			ruleViolationStatusMap.put(ActivationRuleStatus.RULES_VALIDATION_EXCEPTION.getStatusCode(),
					ActivationRuleStatus.RULES_VALIDATION_EXCEPTION.getStatusMsg());
			log.error("error occurred while validating the license", e);
		}
	}

	@Override
	public boolean condition(final LicenseValidationRequest subscriptionInput) {
		return true;
	}

	public void prepareStatus(final String activatedProductVersion,
			final LicenseValidationResponse licenseValidationResponse, final Map<Integer, String> ruleViolationStatusMap,final LicenseValidationRequest licenseValidationRequest) {
		// Statuses other than 4000 to 4003 add nothing, leaving the map unchanged for this rule.
		switch (licenseValidationResponse.getStatus()) {
		case 4000:
			// Either a stored product version or a non-blank activated code marks the license as
			// once activated, giving a support end date violation; with neither, the license is
			// simply invalid.
			if (!StringUtils.isBlank(activatedProductVersion) || !StringUtils.isBlank(licenseValidationRequest.getActivatedLicenseCode())) 
				ruleViolationStatusMap.put(NalLicenseStatus.LICENSE_INVALID_SUPPORT_END_DATE.getStatusCode(),
						NalLicenseStatus.LICENSE_INVALID_SUPPORT_END_DATE.getStatusMsg());
			else
				ruleViolationStatusMap.put(NalLicenseStatus.INVALID_LICENSE.getStatusCode(),
						NalLicenseStatus.INVALID_LICENSE.getStatusMsg());
			
			break;
		case 4001:
			// Example: activated code ABC and new code abc match ignoring case, giving
			// SUBSCRIPTION_PERIOD_HAS_ENDED; a different or missing activated code gives
			// INVALID_LICENSE.
			if (null != licenseValidationRequest.getActivatedLicenseCode()
					&& licenseValidationRequest.getActivatedLicenseCode()
							.equalsIgnoreCase(licenseValidationRequest.getNewLicenseCode()))
				ruleViolationStatusMap.put(NalLicenseStatus.SUBSCRIPTION_PERIOD_HAS_ENDED.getStatusCode(),
						NalLicenseStatus.SUBSCRIPTION_PERIOD_HAS_ENDED.getStatusMsg());
			else
				ruleViolationStatusMap.put(NalLicenseStatus.INVALID_LICENSE.getStatusCode(),
						NalLicenseStatus.INVALID_LICENSE.getStatusMsg());
			break;
		case 4002:
			// Uses the fixed key -402 and passes through the proxy's own status message.
			ruleViolationStatusMap.put(-402,
					licenseValidationResponse.getStatusMessage());
			break;
		case 4003:
			ruleViolationStatusMap.put(ActivationRuleStatus.FEATURE_USAGE_RULE.getStatusCode(),
					ActivationRuleStatus.FEATURE_USAGE_RULE.getStatusMsg());
			break;
		}
	}

	/**
	 * Returns the secure store's ACTIVATED_PRODUCT_VERSION entry, rewrapping any read failure in a
	 * new LicenseException that apply catches and logs.
	 */
	public String getActivatedProductVersionFromSecureStore() throws LicenseException {
		String activatedLicenseCodeFromStore = null;
		try {
			activatedLicenseCodeFromStore = secureDataRepository
					.readDataFromStore(SecureStoreEnum.ACTIVATED_PRODUCT_VERSION.getStoreName());
			return activatedLicenseCodeFromStore;
		} catch (final LicenseException e) {
			log.error("error while reading into the secure store", e.getMessage(), e);
			throw new LicenseException("error while reading into the secure store", e);
		}
	}
}
