package com.lorlanix.license.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the licence daemon. Retry proxies are class proxies, because ZurpRepositoryImpl and
 * NalpeironFeatureStatusCacheManager look themselves up by their class.
 */
@SpringBootApplication
@EnableScheduling
@EnableRetry(proxyTargetClass = true)
public class LicenseServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(LicenseServiceApplication.class, args);
    }
}
