/*
 * Gathers the keys, message texts, date patterns and numeric result codes the license service
 * shares. Every member is a static final value, but several are matched as text elsewhere:
 * FeatureController splits feature lists on COMMA, and LicenseExceptionController looks for
 * SERVER_HOST_IS_NOT_AVAILABLE inside exception messages. Changing one of these texts changes that
 * matching as well as what callers see.
 */
package com.lorlanix.license.service.constants;

public class Constants {
    public static final String SIGNATURE = "signature";
    public static final String AUTH_KEY = "authKey";
    public static final String ALIAS = "alias";

    public static final String KEYSTORE_PROP_TLS = "tls";

    public static final String COMPUTER_ACTIVATION_ID = "ActivationComputerId";

    public static final String POOL_SIZE_NOT_AVAILABLE = "This feature has no pool size";

    public static final long FEATURE_NOT_AVAILABLE_IN_NALPEIRON = -500L;

    public static final String NSL_ENTITLEMENT_NOT_FOUND = "NSL entitlement not found";

    public static final String VALID_UNTIL = "ValidUntil";
    public static final String VALID_UNTIL_WITH_TIMESTAMP = "ValidUntilTimestamp";
    /**
     * Day name, month name, day, 24-hour time, then a four-digit year; the EEE and MMM parts are
     * words, so parsing depends on the formatter's locale.
     */
    public static final String SUBSCRIPTION_END_DATE_PATTERN = "EEE MMM dd HH:mm:ss yyyy";
    public static final String VALID_UNTIL_PATTERN = "yyyy-MM-dd";
    /**
     * The quoted 'Z' writes a literal letter Z rather than a zone offset, so the digits are in
     * whatever time zone the formatter is set to.
     */
    public static final String VALID_UNTIL_TIMESTAMP_PATTERN = "yyyyMMddHHmmss'Z'";
    public static final String LICENSE_TYPE = "LicenseType";
    /**
     * Splitting "a,b" gives "a" and "b"; spaces are kept, so "a, b" gives "a" and " b".
     */
    public static final String COMMA = ",";
    /**
     * FEATURE_IS_VALID and SECURE_STORE_UPDATED_SUCCESSFULLY are both 0, so a bare 0 does not show
     * which of the two results produced it.
     */
    public static final int FEATURE_IS_VALID = 0;

    public static final int SECURE_STORE_UPDATED_SUCCESSFULLY = 0;
    public static final String USAGE = "usage";
    public static final String NETWORK_LICENSE_CERT_TYPE = "network";
    public static final String PRODUCT_LICENSE_CERT_TYPE = "product";
    public static final String OFFLINE_DAEMON_NETSEAT_KEY = "netseat";
    public static final String OFFLINE_NETWORK_ACT_CERT_RESPONSE = "networkDaemonLicenseFingerprints";
    public static final String OFFLINE_PRODUCT_ACT_CERT_RESPONSE = "productLicenseFingerprints";
    public static final String OFFLINE_DAEMON_CERT_REQ_ALREADY_MADE_ERROR = "Daemon Cert request already made";
    public static final int FEATURE_IS_UPDATED_SUCCESSFULLY = 1;
    /**
     * Success here is 2000 and the refusals below run from 4000 to 4003, while the
     * restricted-activation status code is negative, so the two sets of codes do not form one
     * range.
     */
    public static final int LICENSE_IS_VALID = 2000;

    public static final int LICENSE_IS_NOT_AUTHORIZED_UPGRADE_ACTIVATE = 4000;
    public static final int LICENSE_ALREADY_EXPIRED = 4001;
    public static final int LICENSE_ACTIVATION_RESTRICTED = 4002;
    public static final int LICENSE_USAGE_INVALID = 4003;
    public static final int LICENSE_ACTIVATION_RESTRICTED_STATUS_CODE = -402;
    /**
     * The message names the 'offlineActivationRequestCert' request by its literal text.
     */
    public static final String OFFLINE_DAEMON_CERT_CLEARED_SUCCESSFULLY = "Certificate request has been successfully cleared. Please request a new 'offlineActivationRequestCert'.";
    public static final String OFFLINE_DAEMON_CERT_IS_EMPTY = "Offline de-activation certificate is empty";

    public static final String OFFLINE_CLEAR_ACTIVATION_CERT_REQUEST ="clear";
    public static final String SECURED_STORE_NOT_PRESENT = "";
    public static final String DATE_TIME_FORMAT_PATTERN = "yyyyMMddHHmmss";
    /**
     * Template for String.format with three %s slots filled in order: product version, LDS
     * hostname, deployment hostname; passing fewer than three arguments throws
     * MissingFormatArgumentException.
     */
    public static final String ACTIVATION_INFO = "<productVersion>%s</productVersion><LDSHostname>%s</LDSHostname><deploymentHostname>%s</deploymentHostname>";
    /**
     * Kept as a string because LicenseExceptionController matches it inside exception messages.
     */
    public static final String SERVER_HOST_IS_NOT_AVAILABLE = "-4304";
    public static final String NETWORK_LICENSE_CANT_BE_DEACTIVATED_BEFORE_PRODUCT_LICENSE = "productLicenseNotReturned";
    public static final String INVALID_LICENSE_CODE = "Invalid License Code";
    public static final String LICENSE_DETAILS_COULD_NOT_BE_FOUND = "License details could not found";
    public static final String CONNECTION_REFUSED = "Connection refused";
    // Leader Election
    public static final String NO_FORCED_LEADER = "NO_FORCED_LEADER";
    public static final String FORCED_LEADER_IN_STORE = "forcedLeaderInStore";
    public static final String RESET_FORCED_LEADER = "reset";

    // Signature Auth
    public static final String AUTHENTICATION_FAILED_ERROR = "Authentication Failed";
    public static final String UPSTREAM_FAILURE_MSG = "Upstream service authentication failed";
    public static final String SIGN_FAILED_MSG = "Authentication Failed - Failed to sign the request";
    public static final String KEY_AUTH_FAIL_MESSAGE = "Authentication Failed : Invalid request access key";
    public static final String ALIAS_AUTH_FAIL_MESSAGE = "Authentication Failed : Alias and signature values shouldn't be empty in request headers";
    public static final String REQUEST_AUTH_FAIL_MESSAGE = "Authentication Failed : Invalid TLS request";

}
