package com.lorlanix.license.service.cli;

import com.lorlanix.license.service.exceptions.LicenseCLIActivationException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Runs a nalpControl command line and returns what it prints. The line carries caller input, so it
 * is split on white space and run without a shell.
 */
@Component
public class CLICommandExecutor {

    private static final Logger log = LoggerFactory.getLogger(CLICommandExecutor.class);

    /**
     * Empty output means success; any other text is the tool's answer. Only a command that can't be
     * run throws.
     */
    public String executeNalpControlCommand(String command) throws LicenseCLIActivationException {
        try {
            Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
            String output;
            try (InputStream out = process.getInputStream()) {
                output = new String(out.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            log.debug("nalpControl exited with {}", process.waitFor());
            return output;
        } catch (IOException e) {
            throw new LicenseCLIActivationException(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LicenseCLIActivationException(e.getMessage(), e);
        }
    }
}
