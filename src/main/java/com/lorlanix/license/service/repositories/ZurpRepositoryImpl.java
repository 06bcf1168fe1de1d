/*
 * Sends deployment and usage data to two configured HTTP endpoints through a RestTemplate and
 * turns transport and HTTP failures into UsageReportingException or LicenseException. Each public
 * operation builds a URI from its property and then calls postDataToZurp on the bean fetched from
 * the ApplicationContext, so that the retry proxy wraps the call. Once the attempts are used up,
 * recover runs. Usage posts, both fresh and resent ones, carry signing headers from TLSValidation,
 * and their reply headers are checked against TLSValidation afterwards; deployment posts skip both
 * steps. Whether a failure is retried depends on the exception type, which postDataToZurp picks
 * partly by searching the body for a fixed set of error codes.
 */
package com.lorlanix.license.service.repositories;

import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.constants.UsageReportingConstants;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.request.DeploymentRequest;
import com.lorlanix.license.service.request.FailedUsageRecord;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.response.DeploymentResponse;
import com.lorlanix.license.service.response.UsageDataResponse;
import com.lorlanix.license.service.tls.SignedData;
import com.lorlanix.license.service.tls.TLSValidation;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.RetryContext;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Recover;
import org.springframework.retry.annotation.Retryable;
import org.springframework.retry.support.RetrySynchronizationManager;
import org.springframework.stereotype.Repository;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class is implementation for ZURP storage(online)
 * It uses spring retryable feature for retrying the requests that fail with a UsageReportingException,
 * number of attempts is set to 3.
 */
@Repository
public class ZurpRepositoryImpl implements ZurpRepository {

    private final static Logger LOGGER = LoggerFactory.getLogger(ZurpRepositoryImpl.class);
    /**
     * A separate logger named BACKLOG receives the failure and retry messages. The class logger
     * gets only the debug traces and key-parse errors.
     */
    private final static Logger BACKLOG_LOGGER = LoggerFactory.getLogger("BACKLOG");

    /**
     * Constructor-injected client that performs every POST. Its error handler decides which
     * statuses arrive as exceptions in the catch blocks below and which reach the else branch as
     * plain responses.
     */
    private final RestTemplate zurpRestTemplate;

    @Autowired
    private ApplicationContext context;

    @Value("${zurp.deployment.api.url}")
    private String zurpDeploymentURL;

    @Value("${zurp.usage.api.url}")
    private String zurpUsageURL;

    private static final int MAX_RETRIES = 3;
    private static final int DELAY_IN_MILLISECONDS = 4000;

    @Autowired
    private TLSValidation tlsValidation;

    public ZurpRepositoryImpl(
            RestTemplate zurpRestTemplate) {
        this.zurpRestTemplate = zurpRestTemplate;
    }

    /**
     * Set of error codes that should not trigger retry attempts.
     * These represent fatal errors that will not be resolved by retrying the request.
     */
    private static final Set<String> NON_RETRY_ERROR_CODES = new HashSet<String>() {{
        add(UsageReportingConstants.LICENSE_NOT_FOUND);
        add(UsageReportingConstants.ORGANIZATION_LICENSE_MISMATCH);
        add(UsageReportingConstants.ORGANIZATION_DEPLOYMENT_MISMATCH);
        add(UsageReportingConstants.DEPLOYMENT_LICENSE_MISMATCH);
    }};

    @Override
    public DeploymentResponse fetchDeployment(final DeploymentRequest request)
            throws UsageReportingException, LicenseException {

        // The URI is rebuilt from the configured string on every call.
        UriComponents uriComponents = UriComponentsBuilder.fromUriString(zurpDeploymentURL).build();
        URI uri = uriComponents.toUri();
        LOGGER.debug("[ZURM] Posting the deployment details to {}", uri);

        // The raw request goes out with no signing headers, and the reply headers are not checked,
        // unlike the usage posts. The body is returned as is and is null when the reply has none.
        ResponseEntity<DeploymentResponse> response = context.getBean(ZurpRepositoryImpl.class).postDataToZurp(uri, request, DeploymentResponse.class);
        return response.getBody();
    }

    @Override
    public UsageDataResponse saveUsageData(final UsageDataRequest request)
            throws UsageReportingException, LicenseException {

        UriComponents uriComponents = UriComponentsBuilder.fromUriString(zurpUsageURL).build();
        URI uri = uriComponents.toUri();
        LOGGER.debug("[ZURM] Posting the usage details to {}", uri);

        // Signing happens once, before the retried call, so every attempt sends the same headers.
        // signRequest throws before any network call when no usable signature is available.
        HttpEntity<UsageDataRequest> entity = new HttpEntity<>(request, signRequest());

        ResponseEntity<UsageDataResponse> response = context.getBean(ZurpRepositoryImpl.class).postDataToZurp(uri, entity, UsageDataResponse.class);
        // verifyResponse throws on a malformed key or a missing alias or signature. It returns
        // false only when TLSValidation rejects the reply, and the check below turns that into an
        // auth failure.
        boolean isValidTLSResponse = verifyResponse(response);
        if (!isValidTLSResponse) {
            BACKLOG_LOGGER.error("[FAILED] Authentication failed - Invalid TLS response");
            throw new UsageReportingException(Constants.REQUEST_AUTH_FAIL_MESSAGE);
        }

        return response.getBody();
    }

    @Override
    public UsageDataResponse postFailedUsageData(FailedUsageRecord request)
            throws UsageReportingException, LicenseException {

        UriComponents uriComponents = UriComponentsBuilder.fromUriString(zurpUsageURL).build();
        URI uri = uriComponents.toUri();
        // Logged at info on the backlog logger because this path handles FailedUsageRecord entries
        // rather than fresh usage.
        BACKLOG_LOGGER.info("[BACKLOG] Posting the failed usage details to {}", uri);

        // A FailedUsageRecord is a UsageDataRequest, so it fits the same entity type, URL and
        // signing as saveUsageData. The rest of the flow matches that method.
        HttpEntity<UsageDataRequest> entity = new HttpEntity<>(request, signRequest());

        ResponseEntity<UsageDataResponse> response = context.getBean(ZurpRepositoryImpl.class).postDataToZurp(uri, entity, UsageDataResponse.class);
        boolean isValidTLSResponse = verifyResponse(response);
        if (!isValidTLSResponse) {
            BACKLOG_LOGGER.error("[FAILED] Authentication failed - Invalid TLS response");
            throw new UsageReportingException(Constants.REQUEST_AUTH_FAIL_MESSAGE);
        }

        return response.getBody();
    }

    /**
     * Returns the response only for a 2xx status. Every other outcome ends in an exception, and
     * the proxy retries it when it is a UsageReportingException or a subtype of one.
     */
    @Retryable(value = UsageReportingException.class,
            maxAttempts = MAX_RETRIES, backoff = @Backoff(delay = DELAY_IN_MILLISECONDS)
    )
    public <T> ResponseEntity<T> postDataToZurp(URI uri, Object request, Class<T> responseType) throws UsageReportingException, LicenseException {
        ResponseEntity<T> response = null;
        // Retry state exists only when the call comes through the proxy. A direct call gets null,
        // and the attempt number in the logs then stays 0.
        RetryContext context = RetrySynchronizationManager.getContext();

        int retryCount = 0;
        if (context != null) {
            context.setAttribute("method.details", this.getClass().getName() + ".retryPostingTheData");
            // getRetryCount counts the earlier failed attempts, so adding one gives a 1-based
            // attempt number. On the third try it reads 2, and the logs show 3/3.
            retryCount = context.getRetryCount() + 1;
        }

        try {
            response = zurpRestTemplate.postForEntity(uri, request, responseType);
            if (response.getStatusCode().is2xxSuccessful()) {
                return response;
            } else {
                // A missing body becomes an empty string, which matches no error code. A typed
                // body is searched through whatever text its toString produces.
                String responseBody = response.hasBody() ? response.getBody().toString() : "";

                // Response carries a known non-retry error code
                if (containsNonRetryErrorCode(responseBody)) {
                    BACKLOG_LOGGER.error("[FAILED] Error occurred while posting data to Usage portal on attempt {}/{}: {}",
                            retryCount, MAX_RETRIES, responseBody);
                    throw new UsageReportingException(String.format("Error occurred while posting data to Usage portal - %s", responseBody));
                }

                // Other 4xx errors
                if (response.getStatusCode().is4xxClientError()) {
                    BACKLOG_LOGGER.error("[FAILED] Error occurred while posting data to Usage portal {}: {}",
                            response.getStatusCode(), responseBody);
                    throw new UsageReportingException(String.format("Error occurred while posting data to Usage portal - %s", responseBody));
                }
            }
        } catch (HttpClientErrorException e) {
            BACKLOG_LOGGER.error("[FAILED] Fatal client error on attempt {}/{}: {}",
                    retryCount, MAX_RETRIES, e.getResponseBodyAsString(), e);
            // Like server errors, client errors naming a non-retry code are not retried.
            if (containsNonRetryErrorCode(e.getResponseBodyAsString())) {
                throw new LicenseException("Error occurred while posting data to Usage portal", e);
            }
            throw new UsageReportingException("Error occurred while posting data to Usage portal", e);
        } catch (HttpServerErrorException e) {
            String responseBody = e.getResponseBodyAsString();
            if (containsNonRetryErrorCode(responseBody)) {
                BACKLOG_LOGGER.error("[RECOVERY] no retry as the error code is known. Attempt {}/{}: {}",
                        retryCount, MAX_RETRIES, responseBody);
                throw new LicenseException("Error occurred while posting data to Usage portal", e);
            }
            // A server error without a known code raises UsageReportingException, so the proxy
            // retries it.
            throw new UsageReportingException(String.format("Server error after retries: %s", responseBody));
        } catch (ResourceAccessException e) {
            BACKLOG_LOGGER.error("[FAILED] Resource access error on attempt {}/{}: {}",
                    retryCount, MAX_RETRIES, e.getMessage(), e);
            // Timeouts and connection failures surface as ResourceAccessException and are treated
            // as retryable.
            throw new UsageReportingException("Error occurred while posting data to Usage portal", e);
        } catch (Exception ex) {
            BACKLOG_LOGGER.error("[RETRY] Unexpected error on attempt {}/{}: {}, TIME: {}",
                    retryCount, MAX_RETRIES, ex.getMessage(), System.currentTimeMillis(), ex);
            throw new UsageReportingException("Error occurred while posting the data to Usage Portal.", ex);
        }

        // Reached when a response is neither 2xx nor 4xx and its body holds no known code, for
        // example a 3xx returned without an exception. It is retried like a server error.
        throw new UsageReportingException("Error occurred while posting the data to Usage Portal.");
    }

    /**
     * Recovery mechanism for retryable http requests, called once all attempts have failed.
     * @param e exception from the retryable
     * @param <T> response body type of the retried request
     * @throws UsageReportingException always
     */
    @Recover
    public <T> ResponseEntity<T> recover(Exception e) throws UsageReportingException {
        // Only the message of the final exception is logged. The wrapped cause keeps the full
        // exception for the caller.
        BACKLOG_LOGGER.warn(String.format("[RETRY] Failed all retries for posting the data to Zurp after retries: %s", e.getMessage()));
        throw new UsageReportingException("Error occurred while posting the data to Usage Portal.", e);
    }

    /**
     * Checks if the response body contains any error codes that should not trigger retries.
     * Non-retry error codes indicate fatal errors that will not be resolved by retrying the request.
     *
     * @param responseBody The response body to check
     * @return true if the response contains non-retry error codes, false otherwise
     */
    private boolean containsNonRetryErrorCode(String responseBody) {
        // Plain substring search over the whole body, so a code anywhere in the text matches, even
        // inside a longer value. A null body returns false.
        for (String code : NON_RETRY_ERROR_CODES) {
            if (responseBody != null && responseBody.contains(code)) {
                return true;
            }
        }
        return false;
    }

    protected HttpHeaders signRequest()
            throws UsageReportingException {

        // Content-Type and Accept are both JSON, set before the three signing headers are added.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        SignedData signedData = tlsValidation.getSignedData();
        // Rejects a missing SignedData, a null or empty signature string, or null or zero-length
        // data. The alias is not checked and is copied as is.
        if (null == signedData || null == signedData.getSignValue() || signedData.getSignValue().length() == 0 ||
                null == signedData.getData() || signedData.getData().length == 0) {
            BACKLOG_LOGGER.error("[FAILED] Authentication failed - failed to sign the request");
            throw new UsageReportingException(Constants.SIGN_FAILED_MSG);
        }

        String signature = signedData.getSignValue();
        // The signed data bytes are sent as UTF-8 text in the auth-key header. verifyResponse
        // turns the reply's auth-key header back into UTF-8 bytes the same way.
        String responseKey = new String(signedData.getData(), StandardCharsets.UTF_8);
        String alias = signedData.getAlias();
        headers.set(Constants.SIGNATURE, signature);
        headers.set(Constants.AUTH_KEY, responseKey);
        headers.set(Constants.ALIAS, alias);

        return headers;
    }

    protected boolean verifyResponse(ResponseEntity<UsageDataResponse> response)
            throws UsageReportingException {

        HttpHeaders headers = response.getHeaders();

        String alias = headers.getFirst(Constants.ALIAS);
        String authKey = headers.getFirst(Constants.AUTH_KEY);
        String signature = headers.getFirst(Constants.SIGNATURE);

        // The key check runs first, so a reply missing all three headers fails with the key
        // message, not the alias one.
        if (null == authKey || !isValidRequestKey(authKey)) {
            BACKLOG_LOGGER.error("[FAILED] Authentication Failed : Invalid request access key");
            throw new UsageReportingException(Constants.KEY_AUTH_FAIL_MESSAGE);
        }

        if (null == alias || null == signature) {
            BACKLOG_LOGGER.error("[FAILED] Authentication Failed : Alias and signature values shouldn't be empty in request headers");
            throw new UsageReportingException(Constants.ALIAS_AUTH_FAIL_MESSAGE);
        }

        // Rebuilds a SignedData from the reply's own auth key, signature and alias. The result of
        // TLSValidation is returned unchanged.
        byte[] data = authKey.getBytes(StandardCharsets.UTF_8);
        SignedData signedData = new SignedData(data, signature, alias);
        return tlsValidation.validateTLS(signedData);
    }

    private boolean isValidRequestKey(String responseKey) {
        try {
            // Accepts only text that UUID.fromString can parse, written as hyphen-separated hex
            // groups. A value such as abc throws and yields false.
            UUID.fromString(responseKey);
        }
        catch (IllegalArgumentException ex) {
            String errorMsg = "error occurred while validating the response key";
            BACKLOG_LOGGER.error("[FAILED] {}", errorMsg, ex);
            // Logged to both loggers, so the failure appears in the backlog log and in the class
            // log.
            LOGGER.error(errorMsg, ex);
            return false;
        }

        return true;
    }
}
