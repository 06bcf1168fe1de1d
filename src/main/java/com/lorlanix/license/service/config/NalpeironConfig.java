package com.lorlanix.license.service.config;

import com.nalpeiron.nalplibrary.NALP;
import com.nalpeiron.nalplibrary.NSA;
import com.nalpeiron.nalplibrary.NSL;
import com.nalpeiron.nalplibrary.nalpError;
import com.lorlanix.license.service.enums.DaemonLogLevel;

import java.security.SecureRandom;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Loads and opens the Nalpeiron native library and exposes its {@link NALP}, {@link NSL} and {@link NSA} objects
 * as beans.
 */
@Configuration
@EnableConfigurationProperties
@ConditionalOnProperty(name = "nalpeiron.config.enabled", havingValue = "true", matchIfMissing = true)
public class NalpeironConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(NalpeironConfig.class);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Value("${license-daemon.log.level}")
    private DaemonLogLevel logLevel;
    /**
     * security and offset are set while the NALP bean is built and read when NSL is built. NSL
     * takes NALP as a parameter, so this order always holds.
     */
    private int security;
    private int offset;

    /**
     * Reads the properties that are defined with {@code nalpeiron.daemon} in the configuration and loads them into
     * NalpeironDaemonProperties; only present in offline mode
     *
     * @return {@link NalpeironDaemonProperties}
     */
    @Bean
    @ConditionalOnProperty(name = "nalpeiron.lib.offline", havingValue = "true", matchIfMissing = false)
    @ConfigurationProperties(prefix = "nalpeiron.daemon")
    public NalpeironDaemonProperties nalpeironDaemonProperties() {
        return new NalpeironDaemonProperties();
    }

    /**
     * Reads the Nalpeiron properties that are defined with {@code nalpeiron.lib} in the configuration and loads
     * them into NalpeironLibProperties
     *
     * @return {@link NalpeironLibProperties}
     */
    @Bean
    @ConfigurationProperties(prefix = "nalpeiron.lib")
    public NalpeironLibProperties nalpeironLibProperties() {
        return new NalpeironLibProperties();
    }

    /**
     * Loads the actual nalplib and opens it, if any error occurs, throws an exception {@link nalpError}
     *
     * @param nalpeironLibProperties    {@link NalpeironLibProperties}
     * @param nalpeironDaemonProperties {@link NalpeironDaemonProperties}, required in offline mode
     * @return {@link NALP}
     */
    @Bean
    public NALP nalpeironLibLoader(NalpeironLibProperties nalpeironLibProperties, @Autowired(required = false) NalpeironDaemonProperties nalpeironDaemonProperties) {

        // Logs each java.library.path entry on its own line, split on ':'. These are the
        // directories System.loadLibrary searches.
        final String property = System.getProperty("java.library.path");
        StringTokenizer parser = new StringTokenizer(property, ":");
        LOGGER.info("-----------------------------------------------------");
        while (parser.hasMoreTokens()) {
            LOGGER.info(parser.nextToken());
        }
        LOGGER.info("-----------------------------------------------------");
        LOGGER.info("Loading nalperion lib: {}", nalpeironLibProperties.getName());
        // security must be drawn before getOffset, because offset is derived from it. getOffset
        // may reset both to 0.
        security = getSecurity();
        offset = getOffset(nalpeironLibProperties);
        try {
            // Takes a bare library name; the JVM maps it to a platform file name and looks for it
            // on java.library.path.
            System.loadLibrary(nalpeironLibProperties.getName());
            NALP nalp = new NALP();
            LOGGER.info("Offline mode: {}", nalpeironLibProperties.isOffline());
            int offlineMode = nalpeironLibProperties.isOffline() ? 1 : 0;
            if (nalpeironLibProperties.isOffline()) {
                // The daemon properties bean exists only when nalpeiron.lib.offline is true, so
                // offline mode always has it. Host and user must be non-blank; the password may be
                // blank.
                if (StringUtils.isBlank(nalpeironDaemonProperties.getHost()) || StringUtils.isBlank(nalpeironDaemonProperties.getUser())) {
                    throw new IllegalArgumentException("for offline mode activation, daemon credentials are required");
                }
                nalp.callNalpLibOpen(true, true, logLevel.getNumericValue(), nalpeironLibProperties.getWorkdir(), "", 300, 35, 1, 10, offlineMode,
                        "", "", "", "", nalpeironDaemonProperties.getHost(), nalpeironDaemonProperties.getPort(), nalpeironDaemonProperties.getUser(), nalpeironDaemonProperties.getPassword(), security);
            } else {
                // Online mode passes empty strings where offline mode passes the daemon host,
                // port, user and password.
                nalp.callNalpLibOpen(true, true, logLevel.getNumericValue(), nalpeironLibProperties.getWorkdir(), "", 300, 35, 1, 10, offlineMode,
                        "", "", "", "", "", "", "", "", security);
            }
            LOGGER.info("Nalpeiron Lib opened");
            return nalp;
        } catch (Exception e) {
            LOGGER.error("Error while opening library", e);
            throw new nalpError(-10, e.getMessage());
        }
    }

    /**
     * Loads the {@link NSL} class and validates the library, if the validation fails it throws an exception
     * {@link nalpError}
     *
     * @param nalp                   {@link NALP}
     * @param nalpeironLibProperties {@link NalpeironLibProperties}
     * @return {@link NSL}
     */
    @Bean
    public NSL nalperionLibrary(NALP nalp, NalpeironLibProperties nalpeironLibProperties) {
        NSL nalLibrary = new NSL(nalp, offset);
        int response = nalLibrary.callNSLValidateLibrary(nalpeironLibProperties.getCustomerId(), nalpeironLibProperties.getProductShortId());
        // A non-zero response means validation failed. The library is closed before throwing so it
        // is not left open, and the message comes from the library for that code.
        if (response != 0) {
            nalp.callNalpLibClose();
            LOGGER.error("error while validating library");
            throw new nalpError(response, nalp.callNalpGetErrorMsg(response));
        }
        LOGGER.info("Library is successfully validated");
        LOGGER.info("NSL Version: " + nalLibrary.callNSLGetVersion());
        LOGGER.info("ComputerID: " + nalLibrary.callNSLGetComputerID());
        LOGGER.info("NSL Hostname: " + nalLibrary.callNSLGetHostName());
        return nalLibrary;
    }

    /**
     * Loads the {@link NSA} class
     *
     * @param nalp                   {@link NALP}
     * @param nalpeironLibProperties {@link NalpeironLibProperties}
     * @return {@link NSA}
     */
    @Bean
    public NSA nalperionAnalytics(NALP nalp, NalpeironLibProperties nalpeironLibProperties) {
        NSA nalperionAnalytics = new NSA(nalp);
        LOGGER.info("NSA Version: " + nalperionAnalytics.callNSAGetVersion() + "\n\n");
        LOGGER.info("NSA Hostname: " + nalperionAnalytics.callNSAGetHostName() + "\n\n");
        return nalperionAnalytics;
    }

    /**
     * returns security - a random value between 1 and 501 which is passed to {@link NALP#callNalpLibOpen}
     *
     * @return {@link Integer}
     */
    private int getSecurity() {
        return (1 + RANDOM.nextInt(501));
    }

    /**
     * Computes the offset passed to {@link NSL} from the configured security constants x, y and z and the
     * security value; resets offset and security to 0 when y or z is 0.
     *
     * @param nalpeironLibProperties {@link NalpeironLibProperties}
     * @return {@link Integer}
     */
    private int getOffset(NalpeironLibProperties nalpeironLibProperties) {
        // NPE here if no securityConstant block is configured.
        int xauth = nalpeironLibProperties.getSecurityConstant().getX();
        int yauth = nalpeironLibProperties.getSecurityConstant().getY();
        int zauth = nalpeironLibProperties.getSecurityConstant().getZ();
        // Example: x=10, y=7, z=100, security=20 gives 10 + (140 % 100) = 50. security is at most
        // 501, so security * y overflows int only for |y| above about 4.28 million.
        if ((yauth != 0) && (zauth != 0)) {
            offset = xauth + ((security * yauth) % zauth);
        } else {
            // Both are zeroed together, so the library opens with security 0 and NSL gets offset
            // 0.
            offset = 0;
            security = 0;
            LOGGER.info("Resetting offset and security values to default");
        }
        return offset;
    }

}
