package com.lorlanix.license.service.rules;

import com.lorlanix.license.service.request.LicenseValidationRequest;

import java.util.Map;

/**
 * This interface will be implemented by custom activation rule classes that will be used for
 * ZAL-NAL license validation
 */

public interface ActivationRule {

    
    /**
	 * Implementation of this method must provide the business logic to apply the rule
	 * @param licenseValidationRequest input request to uniquely identify the user
	 * @param ruleViolationStatusMap map to collect the rule violations and reasons	 
	 */
    void apply(LicenseValidationRequest licenseValidationRequest, Map<Integer, String> ruleViolationStatusMap);

    /**
	 * Implementation of this method must provide the condition that must be validated before applying this rule.
	 * @param licenseValidationRequest input request to uniquely identify the user
	 * @return boolean predicate that indicates whether to apply the rule or not
	 */
    boolean condition(LicenseValidationRequest licenseValidationRequest);
    
}
