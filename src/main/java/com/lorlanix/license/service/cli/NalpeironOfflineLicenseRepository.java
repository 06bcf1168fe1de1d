/*
 * Serves offline license operations by asking the command factory for the matching command,
 * running it, and returning the tool's output text. Each method builds and executes inside one try
 * block, so a failure in either step is logged with the license code and type, then rethrown
 * wrapped in a license exception that keeps the original as its cause. Import and export catch
 * only the command-line exception, letting runtime errors pass through unwrapped, while the two
 * certificate request methods catch every exception.
 */
package com.lorlanix.license.service.cli;

import com.lorlanix.license.service.exceptions.LicenseActivationException;
import com.lorlanix.license.service.exceptions.LicenseCLIActivationException;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.repositories.OfflineLicenseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class NalpeironOfflineLicenseRepository implements OfflineLicenseRepository {

    private static final Logger log = LoggerFactory.getLogger(NalpeironOfflineLicenseRepository.class);
    /**
     * Set once by the constructor; all four methods delegate command building to it.
     */
    NalpControlCommandFactory nalpControlCommandFactory;

    public NalpeironOfflineLicenseRepository(NalpControlCommandFactory nalpControlCommandFactory) {
        this.nalpControlCommandFactory = nalpControlCommandFactory;
    }

    @Override
    public String importActivatedLicenseCertificate(String licenseCode, String activationCertificate, String licenseType)
            throws LicenseActivationException {
        try {
            NalpControlCommand importCertCommand =
                    nalpControlCommandFactory.buildImportCertificateCommand(licenseCode, activationCertificate, licenseType);
            // Returns the executor's output unchanged; no parsing happens here.
            return importCertCommand.execute();
        } catch (LicenseCLIActivationException e) {
            String msg =
                    String.format("Error while importing activated cert for license code :%s, type :%s, error msg: %s", licenseCode,
                            licenseType, e.getMessage());
            log.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public String exportOfflineLicenseData(String offlineLicenseDataExportStartInterval, String offlineLicenseDataExportEndInterval)
            throws LicenseException {
        try {
            NalpControlCommand exportOfflineLicenseDataCommand = nalpControlCommandFactory
                    .buildExportOfflineLicenseDataCommand(offlineLicenseDataExportStartInterval, offlineLicenseDataExportEndInterval);
            return exportOfflineLicenseDataCommand.execute();
        } catch (LicenseCLIActivationException e) {
            // Export failures carry no license code, only the underlying message.
            String msg = String.format("Error while exporting offline license data, error : %s", e.getMessage());
            log.error(msg, e);
            throw new LicenseException(msg, e);
        }
    }

    @Override
    public String getActivationCertificate(String licenseCode, String certType) throws LicenseActivationException {
        try {
            NalpControlCommand getActReqCommand = nalpControlCommandFactory.buildActivationRequestCertCommand(licenseCode, certType);
            return getActReqCommand.execute();
        } catch (Exception e) {
            String msg = String.format(
                    "Error while generating activation request certificate code for license code :%s, type :%s, error msg: %s",
                    licenseCode, certType, e.getMessage());
            log.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }

    @Override
    public String getDeActivationCertificate(String licenseCode, String licenseCertType) throws LicenseException {
        try {
            NalpControlCommand getActReqCommand = nalpControlCommandFactory.buildDeActivationRequestCertCommand(licenseCode, licenseCertType);
            return getActReqCommand.execute();
        } catch (Exception e) {
            String msg = String.format(
                    "Error while generating activation request certificate code for license code :%s, type :%s, error msg: %s",
                    licenseCode, licenseCertType, e.getMessage());
            log.error(msg, e);
            throw new LicenseActivationException(msg, e);
        }
    }
}
