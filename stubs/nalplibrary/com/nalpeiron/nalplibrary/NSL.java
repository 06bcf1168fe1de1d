/*
 * STAND-IN for Nalpeiron's Java library (com.nalpeiron.nalplibrary), which no registry serves.
 * NSL, the licensing side. It is a licence server's client and there is no licence server here,
 * so every licence and feature check refuses: no licence is ever obtained or held. Library
 * validation, the connection test, this machine's ids and the secure store do their real work.
 */
package com.nalpeiron.nalplibrary;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NSL {

    private static final int NO_LICENSE = 0;
    private static final int INVALID_LICENSE = -5;
    private static final int FEATURE_NOT_AUTHORIZED = -4;

    private final NALP nalp;
    private final Map<String, String> secureStore = new ConcurrentHashMap<>();

    public NSL(NALP nalp, int offset) {
        this.nalp = nalp;
    }

    public int callNSLValidateLibrary(int customerId, int productId) {
        if (!nalp.isOpen()) {
            return NALP.LIBRARY_NOT_OPEN;
        }
        return customerId > 0 && productId > 0 ? 0 : NALP.INVALID_IDS;
    }

    public String callNSLGetVersion() {
        return "NSL stand-in 1.0";
    }

    public String callNSLGetComputerID() {
        return UUID.nameUUIDFromBytes(NALP.hostName().getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String callNSLGetHostName() {
        return NALP.hostName();
    }

    /**
     * Timeout and flags are ignored and no server is contacted: 0 comes back whenever the library
     * is open, where the real call tests the link to the licence server.
     */
    public int callNSLTestConnection2(long timeout, long flags) {
        return nalp.isOpen() ? 0 : NALP.LIBRARY_NOT_OPEN;
    }

    public int callNSLObtainLicense(String licenseCode, String xmlInfo, String specialId) {
        return INVALID_LICENSE;
    }

    public int callNSLGetLicenseStatus() {
        return NO_LICENSE;
    }

    public int callNSLReturnLicense(String licenseCode) {
        throw nalp.error(NALP.NO_LICENSE_HELD);
    }

    public String callNSLGetSubExpDate() {
        throw nalp.error(NALP.NO_LICENSE_HELD);
    }

    public int callNSLGetLicenseType() {
        throw nalp.error(NALP.NO_LICENSE_HELD);
    }

    public String callNSLGetUDFValue(String name) {
        return "";
    }

    public int getNSLGetFeatureStatus(String featureCode) {
        return FEATURE_NOT_AUTHORIZED;
    }

    public int callNSLCheckoutFeature(String featureCode, String licenseCode) {
        return FEATURE_NOT_AUTHORIZED;
    }

    public int callNSLCheckoutPool(String featureCode, String licenseCode, int quantity) {
        return FEATURE_NOT_AUTHORIZED;
    }

    public int callNSLReturnPool(String featureCode, String licenseCode, int quantity) {
        return FEATURE_NOT_AUTHORIZED;
    }

    public long callNSLGetPoolMax(String featureCode) {
        throw nalp.error(NALP.ENTITLEMENT_NOT_FOUND);
    }

    public long callNSLGetPoolInfo(String featureCode) {
        throw nalp.error(NALP.ENTITLEMENT_NOT_FOUND);
    }

    /**
     * Values live only in this instance's memory and secStoreId is ignored, so they are lost with
     * the process, unlike the real library's persistent secure store.
     */
    public int callNSLWriteSecStore(String key, String value, String secStoreId) {
        secureStore.put(key, value);
        return 0;
    }

    public String callNSLReadSecStore(String key, String secStoreId) {
        return secureStore.getOrDefault(key, "");
    }
}
