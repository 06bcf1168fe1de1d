/*
 * Exposes feature operations under /feature as JSON. Each handler passes its path variable and
 * request parameters straight to LicenseService and returns the result unchanged. Endpoints that
 * take several features read one comma-separated featureCodes parameter and split it on
 * Constants.COMMA into a list first. When count is omitted it defaults to 1, and no handler checks
 * it further. A LicenseException from the service is left to LicenseExceptionController to turn
 * into a failure body. Reads such as pool size use POST, and only the on-hold endpoints separate
 * reading, setting and removing by HTTP verb.
 */
package com.lorlanix.license.service.controllers;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.response.FeaturesOnHoldResponse;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.services.LicenseService;

import java.util.Arrays;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/feature", produces = APPLICATION_JSON_VALUE)
public class FeatureController {
    @Autowired
    private LicenseService licenseService;

    /**
     * The literal one-segment paths /release, /checkout and /check-pool-checkout-attempt also fit
     * this pattern, and Spring prefers the literal one, so a feature code spelled like any of
     * those can't reach this status handler.
     */
    @RequestMapping(method=RequestMethod.POST, value="/{featureCode}")
    public LicenseServiceResponse getLicenseFeatureStatus(@PathVariable String featureCode) throws LicenseException {
        return licenseService.getFeatureStatus(featureCode);
    }
    @RequestMapping(method=RequestMethod.POST, value="/{featureCode}/checkout")
    public LicenseServiceResponse checkoutPool(@PathVariable String featureCode, @RequestParam(defaultValue="1") int count) throws LicenseException {
        return licenseService.checkoutPool(featureCode,count);
    }

    @RequestMapping(method=RequestMethod.POST, value="/release")
    public LicenseServiceResponse releasePoolForMultipleFeatures(@RequestParam String featureCodes, @RequestParam(defaultValue="1") int count) throws LicenseException {
        // Example: "a,b" becomes ["a","b"]; "a,,b" keeps an empty code between them; String.split
        // drops trailing commas, and spaces after a comma stay part of the code. The list from
        // Arrays.asList is fixed size.
        return licenseService.releasePool(Arrays.asList(featureCodes.split(Constants.COMMA)),count);
    }

    @RequestMapping(method=RequestMethod.POST, value="/check-pool-checkout-attempt")
    public LicenseServiceResponse checkAttempt(@RequestParam String featureCodes, @RequestParam(defaultValue="1") int count) throws LicenseException {
        // Splits its list the same way as release and passes the same count on; the service
        // decides what the attempt check reports.
        return licenseService.checkPoolCheckoutAttempts(Arrays.asList(featureCodes.split(Constants.COMMA)),count);
    }

    @RequestMapping(method=RequestMethod.POST, value="/checkout")
    public LicenseServiceResponse checkoutPoolForMultipleFeatures(@RequestParam String featureCodes, @RequestParam(defaultValue="1") int count) throws LicenseException {
        // Multi-feature counterpart of the single checkout: the split list and one count go to the
        // list overload of checkoutPool.
        return licenseService.checkoutPool(Arrays.asList(featureCodes.split(Constants.COMMA)),count);
    }

    @RequestMapping(method=RequestMethod.POST, value="/{featureCode}/release")
    public LicenseServiceResponse releasePool(@PathVariable String featureCode,@RequestParam(defaultValue="1") int count) throws LicenseException {
        return licenseService.releasePool(featureCode,count);
    }

    @RequestMapping(method=RequestMethod.POST, value="/{featureCode}/pool-size")
    public LicenseServiceResponse featureElementPool(@PathVariable String featureCode) throws LicenseException {
        return licenseService.getFeatureElementPoolSize(featureCode);
    }
    @RequestMapping(method=RequestMethod.POST, value="/{featureCode}/pool-used-count")
    public LicenseServiceResponse getUsedElementPool(@PathVariable String featureCode) throws LicenseException {
        return licenseService.getUsedFeatureElementPoolCount(featureCode);
    }

    /**
     * The /{featureCode}/onhold path serves three verbs: GET reads the hold, POST sets it and
     * DELETE removes it, each through its own service method.
     */
    @GetMapping("/{featureCode}/onhold")
    public FeaturesOnHoldResponse getFeatureOnHoldStatus(@PathVariable String featureCode) throws LicenseException {
        return licenseService.getFeatureOnHoldStatus(featureCode);
    }

    @PostMapping("/{featureCode}/onhold")
    public FeaturesOnHoldResponse updateFeatureOnHold(@PathVariable String featureCode) throws LicenseException {
        return licenseService.updateFeatureOnHold(featureCode);
    }

    @DeleteMapping("/{featureCode}/onhold")
    public FeaturesOnHoldResponse removeFeatureOnHold(@PathVariable String featureCode) throws LicenseException {
        return licenseService.removeFeatureOnHold(featureCode);
    }

    /**
     * Returns the bare set, written as a JSON array, rather than a LicenseServiceResponse;
     * failures still come back as LicenseServiceResponse through the exception advice.
     */
    @GetMapping("/onhold/all")
    public Set<String> getFeaturesOnHold() throws LicenseException {
        return licenseService.getFeaturesOnHold();
    }

}
