/*
 * Builds ready-to-run license control command lines from fixed templates and wraps each one in a
 * command object bound to the shared executor. Each builder fills a template with String.format,
 * choosing a network or product variant by certificate type, then prefixes a docker exec call when
 * the daemon runs in a container. The product short id comes from injected library properties and
 * is read on every certificate build, and the container flag comes from configuration, so both
 * must be in place before any builder runs. Nothing is executed here; the returned objects run the
 * line later.
 */
package com.lorlanix.license.service.cli;

import com.lorlanix.license.service.config.NalpeironLibProperties;
import com.lorlanix.license.service.constants.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NalpControlCommandFactory {

    private static final Logger log = LoggerFactory.getLogger(NalpControlCommandFactory.class);

    @Autowired
    private NalpeironLibProperties nalpeironLibProperties;

    /**
     * Set by the constructor and shared by every command object this factory creates.
     */
    private CLICommandExecutor cliCommandExecutor;

    /**
     * When true, every built line goes through appendDockerExec before being wrapped.
     */
    @Value("${lan_daemon_containerized}")
    private boolean isLANDaemonContainerized;

    // Docker exec command
    private static final String DOCKER_EXEC = "docker exec -i lorlanix-nalpeiron-offline-daemon";

    // Activation, deactivation and certificate import commands

    private static final String GET_NETWORK_ACTIVATION_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --GetActCertReq --LicenseCode %s --CustomerID NETWORK_CUSTOMER_ID --ProductID NETWORK_PRODUCT_ID --ControlUsername admin --ControlPassword CONTROL_PASSWORD";

    /**
     * Network templates take only the license code, while product templates also take the product
     * short id as a second %s; passing too few arguments makes String.format throw.
     */
    private static final String GET_PRODUCT_ACTIVATION_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --GetActCertReq --LicenseCode %s --CustomerID PRODUCT_CUSTOMER_ID --ProductID %s --ControlUsername admin --ControlPassword CONTROL_PASSWORD";

    private static final String GET_NETWORK_DE_ACTIVATION_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --GetDeactCertReq --LicenseCode %s --CustomerID NETWORK_CUSTOMER_ID --ProductID NETWORK_PRODUCT_ID --ControlUsername admin --ControlPassword CONTROL_PASSWORD";

    private static final String GET_PRODUCT_DE_ACTIVATION_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --GetDeactCertReq --LicenseCode %s --CustomerID PRODUCT_CUSTOMER_ID --ProductID %s --ControlUsername admin --ControlPassword CONTROL_PASSWORD";

    private static final String IMPORT_NETWORK_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --ImportCertificate --LicenseCode %s --CustomerID NETWORK_CUSTOMER_ID --ProductID NETWORK_PRODUCT_ID --ControlUsername admin --ControlPassword CONTROL_PASSWORD --Certificate %s";

    private static final String IMPORT_PRODUCT_CERT_CMD =
            "/etc/nalpeiron/bin/nalpControl --ImportCertificate --LicenseCode %s --CustomerID PRODUCT_CUSTOMER_ID --ProductID %s --ControlUsername admin --ControlPassword CONTROL_PASSWORD --Certificate %s";

    /**
     * The export template takes the start and end values verbatim as its two %s slots, with no
     * certificate type or product id involved.
     */
    private static final String EXPORT_DAEMON_DATA_CMD =
            "/etc/nalpeiron/bin/nalpControl --ControlUsername admin --ControlPassword CONTROL_PASSWORD --DBType daemondata --DBStart %s --DBEnd %s --ExportDB";

    private static final long DEFAULT_EXPORT_INTERVAL = 90L;

    private static final String COMMAND_SPACE = " ";

    /**
     * The executor arrives through this constructor, but the properties arrive by field injection
     * afterwards, so no builder may be called from here.
     */
    public NalpControlCommandFactory(CLICommandExecutor cliCommandExecutor) {
        this.cliCommandExecutor = cliCommandExecutor;
    }

    public NalpControlCommand buildActivationRequestCertCommand(String licenseCode, String certType) {
        // Read before the branch even though the network variant ignores it.
        long productId = nalpeironLibProperties.getProductShortId();
        String formattedCommand = null;
        // Comparing from the constant side means a null certType falls to the product branch
        // instead of throwing, and letter case is ignored.
        if (Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(certType)) {
            formattedCommand = String.format(GET_NETWORK_ACTIVATION_CERT_CMD, licenseCode);
        } else {
            // For license code ABC and product id 42 this yields "--LicenseCode ABC --CustomerID
            // PRODUCT_CUSTOMER_ID --ProductID 42", with the long rendered in decimal.
            formattedCommand = String.format(GET_PRODUCT_ACTIVATION_CERT_CMD, licenseCode, productId);
        }
        // Keeps the unprefixed line when the daemon is not containerized.
        String command = formattedCommand;
        if (isLANDaemonContainerized) {
            command = appendDockerExec(formattedCommand);
        }
        return new GetActRequestCommand(cliCommandExecutor, command);
    }

    public NalpControlCommand buildDeActivationRequestCertCommand(String licenseCode, String certType) {
        long productId = nalpeironLibProperties.getProductShortId();
        String formattedCommand = null;
        if (Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(certType)) {
            formattedCommand = String.format(GET_NETWORK_DE_ACTIVATION_CERT_CMD, licenseCode);
        } else {
            formattedCommand = String.format(GET_PRODUCT_DE_ACTIVATION_CERT_CMD, licenseCode, productId);
        }
        String command = formattedCommand;
        if (isLANDaemonContainerized) {
            command = appendDockerExec(formattedCommand);
        }
        // Deactivation reuses the activation request command class; only the template differs.
        return new GetActRequestCommand(cliCommandExecutor, command);
    }

    public NalpControlCommand buildImportCertificateCommand(String licenseCode, String certificate, String certType) {
        long productId = nalpeironLibProperties.getProductShortId();
        String formattedCommand = null;
        if (Constants.NETWORK_LICENSE_CERT_TYPE.equalsIgnoreCase(certType)) {
            // The certificate fills the second slot of the network template but the third, after
            // the product id, of the product template, and it is inserted as-is.
            formattedCommand = String.format(IMPORT_NETWORK_CERT_CMD, licenseCode, certificate);
        } else {
            formattedCommand = String.format(IMPORT_PRODUCT_CERT_CMD, licenseCode, productId, certificate);
        }
        String command = formattedCommand;
        if (isLANDaemonContainerized) {
            command = appendDockerExec(formattedCommand);
        }
        return new ImportCertificateCommand(cliCommandExecutor, command);
    }

    public NalpControlCommand buildExportOfflineLicenseDataCommand(String offlineLicenseDataExportStartInterval,
            String offlineLicenseDataExportEndInterval) {
        // Start and end strings go in unchecked; a null argument becomes the literal text null in
        // the line.
        String formattedCommand =
                String.format(EXPORT_DAEMON_DATA_CMD, offlineLicenseDataExportStartInterval, offlineLicenseDataExportEndInterval);
        String command = formattedCommand;
        if (isLANDaemonContainerized) {
            command = appendDockerExec(formattedCommand);
        }
        return new ExportOfflineLicenseDataCommand(cliCommandExecutor, command);
    }

    /**
     * Despite its name this prefixes: for a line L it returns the docker exec prefix, one space,
     * then L, and logs at info level on every call.
     */
    private String appendDockerExec(String command) {
        log.info("LAN Daemon running in docker. . .");
        return DOCKER_EXEC.concat(COMMAND_SPACE).concat(command);
    }
}
