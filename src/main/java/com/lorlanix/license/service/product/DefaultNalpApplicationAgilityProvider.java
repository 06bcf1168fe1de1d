/*
 * Looks up an application agility value by name from LicenseRepository. If the stored value is
 * null or empty, or the lookup throws nalpError, it falls back to a supplied map of defaults. A
 * name missing from that map yields an empty string, so these fallback paths never return null.
 */
package com.lorlanix.license.service.product;

import com.nalpeiron.nalplibrary.nalpError;
import com.lorlanix.license.service.repositories.LicenseRepository;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNalpApplicationAgilityProvider implements NalpApplicationAgilityProvider {

  private static final Logger log = LoggerFactory.getLogger(DefaultNalpApplicationAgilityProvider.class);

  private final LicenseRepository licenseRepository;
  private final Map<String, String> defaultAAValues;

  public DefaultNalpApplicationAgilityProvider(LicenseRepository licenseRepository, Map<String, String> defaultAAValues) {
    this.licenseRepository = licenseRepository;
    this.defaultAAValues = defaultAAValues;
  }


    @Override
    public String getApplicationAgility(String applicationAgility) {
        try {
            String aaValue = licenseRepository.getApplicationAgility(applicationAgility);
            // Null and empty are handled alike, so with a stored "" for key k and defaults {k:
            // "x"}, the result is "x".
            if (aaValue == null || aaValue.isEmpty()) {
                log.debug("setting default value for application agility since it's empty : {}", applicationAgility);
                return defaultAAValues.getOrDefault(applicationAgility, "");
            }

            return aaValue;
        } catch (nalpError ex) {
            log.debug("error fetching application agility value for {}, setting default value.", applicationAgility);
            return defaultAAValues.getOrDefault(applicationAgility, "");
        }
    }
}
