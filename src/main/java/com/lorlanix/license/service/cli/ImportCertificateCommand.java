/*
 * Holds a prebuilt certificate-import command line and passes it unchanged to the shared executor
 * when executed, so all formatting must happen before construction.
 */
package com.lorlanix.license.service.cli;

import com.lorlanix.license.service.exceptions.LicenseCLIActivationException;

public final class ImportCertificateCommand implements NalpControlCommand {

    private CLICommandExecutor cliCommandExecutor;
    private String command;

    public ImportCertificateCommand(CLICommandExecutor cliCommandExecutor, String command) {
        this.cliCommandExecutor = cliCommandExecutor;
        this.command = command;
    }

    @Override
    public String execute() throws LicenseCLIActivationException {
        return cliCommandExecutor.executeNalpControlCommand(this.command);
    }
}
