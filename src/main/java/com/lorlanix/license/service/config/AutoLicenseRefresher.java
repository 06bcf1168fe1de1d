/*
 * Periodically re-runs license activation with the code already registered, so the license status
 * is refreshed in the background. The outcome is only logged, never returned or stored here. The
 * interval and initial delay come from configuration properties.
 */
package com.lorlanix.license.service.config;

import com.lorlanix.license.service.activation.LicenseCodeRegisterHandler;
import com.lorlanix.license.service.enums.NalLicenseStatus;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.repositories.LicenseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AutoLicenseRefresher {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoLicenseRefresher.class);

    @Autowired
    private LicenseRepository licenseRepository;
    @Autowired
    private LicenseCodeRegisterHandler licenseCodeRegisterHandler;


    /**
     * Both placeholders must resolve at startup. The first run waits the init delay, then runs
     * repeat at a fixed rate counted from each start.
     */
    @Scheduled(fixedRateString = "${license.activation.auto-refresh.interval.milliseconds}", initialDelayString = "${license.activation.auto-refresh.init-delay.milliseconds}")
    public void execute() {
        try {
            String activatedLicenseCode = licenseCodeRegisterHandler.getActivatedLicenseCode();
            NalLicenseStatus licenseStatus = licenseRepository.activateLicense(activatedLicenseCode);
            LOGGER.info("auto license refresh - status code: {}, msg: {}", licenseStatus.getStatusCode(), licenseStatus.getStatusMsg());
        } catch (LicenseNotYetActivated e) {
            LOGGER.debug("License not yet activated", e);
        } catch (LicenseException e) {
            LOGGER.info("Error while refreshing license activation", e);
        }
    }

}
