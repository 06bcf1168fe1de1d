/*
 * Exposes license operations under /license. Each handler passes its path variables, parameters or
 * body to LicenseService and returns the result. Online activation, status and info, the offline
 * certificate exchange, offline data export, the connection check and usage-reporting stats all go
 * through that one service. The controller adds no checks of its own, and exceptions travel on to
 * LicenseExceptionController.
 */
package com.lorlanix.license.service.controllers;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.model.ActivationInfo;
import com.lorlanix.license.service.response.LicenseInfoResponse;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.UsageReportingStats;
import com.lorlanix.license.service.services.LicenseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/license")
public class LicenseRestController {

    @Autowired
    private LicenseService licenseService;

    /**
     * ActivationInfo has no annotation, so Spring binds it from request parameters or form fields,
     * not from a JSON body; a value that can't be converted raises BindException, which the advice
     * answers with a plain-text 400.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/activation/status/{licenseCode}")
    public LicenseServiceResponse activateLicense(@PathVariable String licenseCode, ActivationInfo activationInfo) throws LicenseException {

        return licenseService.activateLicense(licenseCode, activationInfo);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/status/{licenseCode}")
    public LicenseServiceResponse getLicenseStatus(@PathVariable String licenseCode) throws LicenseException {
        return licenseService.getLicenseStatus(licenseCode);
    }

    /**
     * Both the product and the network license code come from the path and go to the service in
     * that order.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/activation/offline/{productLicense}/{networkLicense}/certificate")
    public LicenseServiceResponse getActivationCertificate(@PathVariable String productLicense, @PathVariable String networkLicense) throws LicenseException {
        return licenseService.getActivationCertificate(productLicense, networkLicense);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/activation/offline/{licenseCode}")
    public LicenseServiceResponse licenseActivationByCertificate(@PathVariable String licenseCode, @RequestParam String activationRequestCertificate,
                                                                 @RequestParam String licenseType, @Nullable @RequestParam String activatedProductVersion) throws LicenseException {
        return licenseService.importActivatedLicenseCertificate(licenseCode, activationRequestCertificate, licenseType, activatedProductVersion);
    }

    /**
     * The clear-certificates path calls getOfflineDeActivationRequestCertificates; that service
     * method, not this path, decides what is cleared or returned.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/activation/offline/{productLicense}/{networkLicense}/clear-certificates")
    public LicenseServiceResponse clearLocalCertificate(@PathVariable String productLicense, @PathVariable String networkLicense) throws LicenseException {
        return licenseService.getOfflineDeActivationRequestCertificates(productLicense, networkLicense);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/info")
    public LicenseInfoResponse getDetails() throws LicenseException {
        return licenseService.getDetails();
    }

    /**
     * Both interval bounds arrive as raw strings; any parsing or range check happens in the
     * service.
     */
    @PostMapping("/offline/export")
    public LicenseServiceResponse exportOfflineLicenseData(@RequestParam String offlineLicenseDataExportStartInterval,
                                                           @RequestParam String offlineLicenseDataExportEndInterval) throws LicenseException {
        return licenseService.exportOfflineLicenseData(offlineLicenseDataExportStartInterval, offlineLicenseDataExportEndInterval);
    }

    /**
     * The same service call is also served at /v1/rest/connection/check.
     */
    @GetMapping("/connection/check")
    public LicenseServiceResponse getNalpeironConnectionStatus() throws LicenseException {
        return licenseService.getNalpeironConnectionStatus();
    }

    /**
     * POST reads the stats from a JSON request body, while the GET below returns the stored object
     * itself rather than a LicenseServiceResponse.
     */
    @PostMapping("/usage-reporting/stats")
    public LicenseServiceResponse updateUsageReportingStats(@RequestBody UsageReportingStats usageReportingStats) throws LicenseException {
        return licenseService.updateUsageReportingStats(usageReportingStats);
    }

    @GetMapping("/usage-reporting/stats")
    public UsageReportingStats getUsageReportingStats() throws LicenseException {
        return licenseService.getUsageReportingStats();
    }
}
