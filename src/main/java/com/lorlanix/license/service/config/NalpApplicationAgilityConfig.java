/*
 * Wires the application agility provider. A map of default values read from configuration is built
 * as a bean and handed, with the license repository, to DefaultNalpApplicationAgilityProvider.
 */
package com.lorlanix.license.service.config;

import com.lorlanix.license.service.enums.ApplicationAgilityFields;
import com.lorlanix.license.service.product.DefaultNalpApplicationAgilityProvider;
import com.lorlanix.license.service.product.NalpApplicationAgilityProvider;
import com.lorlanix.license.service.repositories.LicenseRepository;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NalpApplicationAgilityConfig {

    /**
     * The value is kept as the raw string and is not parsed here. The placeholder has no default,
     * so startup fails if default.agility.featureOnHoldDays is unset.
     */
    @Value("${default.agility.featureOnHoldDays}")
    private String defaultFeatureOnHoldDays;

    @Bean
    public Map<String, String> defaultAAValues() {
        Map<String, String> defaultValues = new HashMap<>();
        // The key is the enum constant's toString(), so a lookup has to use that same string.
        defaultValues.put(ApplicationAgilityFields.FEATURE_ON_HOLD_DAYS.toString(), this.defaultFeatureOnHoldDays);
        return defaultValues;
    }

    @Bean
    public NalpApplicationAgilityProvider nalpApplicationAgilityProvider(LicenseRepository licenseRepository,
                                                                         Map<String, String> defaultAAValues) {
        return new DefaultNalpApplicationAgilityProvider(licenseRepository, defaultAAValues);
    }
}
