/*
 * Exposes one HTTP POST endpoint at /usage. It binds the JSON request body to a UsageDataRequest,
 * hands it straight to the injected ZurpService, and returns whatever response the service builds.
 */
package com.lorlanix.license.service.controllers;

import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.response.UsageDataResponse;
import com.lorlanix.license.service.services.ZurpService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/usage")
public class UsageDataController {

    @Autowired
    private ZurpService zurpService;

    /**
     * UsageReportingException and LicenseSecureDataException from the service leave this handler
     * unchanged; no error mapping happens here.
     */
    @PostMapping
    public UsageDataResponse saveUsage(@RequestBody UsageDataRequest usageDataRequest)
            throws UsageReportingException, LicenseSecureDataException {
        return zurpService.saveUsage(usageDataRequest);
    }
}
