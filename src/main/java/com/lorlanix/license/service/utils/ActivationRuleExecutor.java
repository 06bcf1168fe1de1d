package com.lorlanix.license.service.utils;

import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.rules.ActivationRule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivationRuleExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivationRuleExecutor.class);

    /**
     * Applies an activation rule to a license validation request.
     *
     * @param activationRule The activation rule to be applied.
     * @param licenseValidationRequest The license validation request to which the rule is applied.
     * @param ruleViolationStatusMap A map to store the error codes and error messages produced as a
     *        result of the rule application.
     */
    public static void execute(ActivationRule activationRule,
        LicenseValidationRequest licenseValidationRequest,
        Map<Integer, String> ruleViolationStatusMap) {
      activationRule.apply(licenseValidationRequest, ruleViolationStatusMap);

    }

    /**
     * A method to apply the validation rules to a license validation request and returns a map of
     * the error codes and error messages.
     *
     * @param rules The list of activation rules to be applied to the license validation request.
     * @param licenseValidationRequest The license validation request to which the rules are
     * applied.
     *
     * @return A map containing the error codes and error messages.
     */
    public static Map<Integer, String> executor(List<ActivationRule> rules,
        LicenseValidationRequest licenseValidationRequest) {
      // A LinkedHashMap keeps violations in the order rules report them. If a later rule reuses an
      // error code, it replaces the message but keeps the code's first position.
      Map<Integer, String> ruleViolationStatusMap = new LinkedHashMap<Integer, String>();
      // Every rule writes into the same map. An empty list returns an empty map. An exception from
      // any rule propagates, and no map is returned.
      for (ActivationRule rule : rules) {
        execute(rule, licenseValidationRequest, ruleViolationStatusMap);
      }
      return ruleViolationStatusMap;
    }

}
