/*
 * Common contract for a ready-to-run command whose execution yields output text.
 */
package com.lorlanix.license.service.cli;

import com.lorlanix.license.service.exceptions.LicenseCLIActivationException;

interface NalpControlCommand {

    String execute() throws LicenseCLIActivationException;
}
