/*
 * Serves the same connection check as LicenseRestController's /license/connection/check and calls
 * the same LicenseService method. The class path ends in a slash and the method path begins with
 * one, and Spring joins them into /v1/rest/connection/check.
 */
package com.lorlanix.license.service.controllers;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.services.LicenseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/rest/")
public class NalpeironConnectionCheckController {

    @Autowired
    private LicenseService licenseService;

    @GetMapping("/connection/check")
    public LicenseServiceResponse getNalpeironConnectionStatus() throws LicenseException {
        return licenseService.getNalpeironConnectionStatus();
    }
}
