/*
 * Wires ZurpRepositoryImpl and TLSValidation into a small Spring context with retry enabled and
 * the application properties loaded. A MockRestServiceServer bound to the RestTemplate bean
 * scripts each answer from the usage portal. saveUsageData is expected to try three times on a 503
 * before its recovery turns the failure into UsageReportingException. It must stop after one call
 * when the error body names a known code, and accept a success only when its authKey, alias and
 * signature headers verify. The mock server is rebound before every test and reset between the
 * cases inside one test.
 */
package com.lorlanix.license.service.repositories;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.catchThrowable;
import static org.springframework.test.web.client.ExpectedCount.once;
import static org.springframework.test.web.client.ExpectedCount.times;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.request.UsageDataRequest;
import com.lorlanix.license.service.tls.SignedData;
import com.lorlanix.license.service.tls.TLSValidation;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/** Retry, the error codes that stop it, and the check of the usage portal's signed answer. */
@SpringJUnitConfig(ZurpRepositoryImplTest.Config.class)
@TestPropertySource(locations = "classpath:application.properties")
class ZurpRepositoryImplTest {

    /**
     * requestTo matches the full URL, so this must equal the address the repository posts to under
     * the loaded properties.
     */
    private static final String USAGE_URL = "http://localhost:18091/usage";

    /**
     * The test autowires the concrete ZurpRepositoryImpl. proxyTargetClass makes the retry proxy a
     * subclass of it, so that injection still works and calls still go through the retry advice.
     */
    @Configuration
    @EnableRetry(proxyTargetClass = true)
    @Import({ZurpRepositoryImpl.class, TLSValidation.class})
    static class Config {
        @Bean
        RestTemplate zurpRestTemplate() {
            // The mock server in portal() binds to this bean, so the repository's calls reach the
            // scripted answers through it.
            return new RestTemplate();
        }
    }

    @Autowired
    private ZurpRepositoryImpl zurpRepository;
    @Autowired
    private RestTemplate zurpRestTemplate;
    @Autowired
    private TLSValidation tlsValidation;

    private MockRestServiceServer portal;

    @BeforeEach
    void portal() {
        // Building a new mock server per test gives each test a clean set of expectations.
        portal = MockRestServiceServer.bindTo(zurpRestTemplate).build();
    }

    @Test
    void retriesServerErrorsThreeTimes() {
        // times(3) together with verify means exactly three attempts: a fourth call fails inside
        // the mock server, fewer fail verify.
        portal.expect(times(3), requestTo(USAGE_URL)).andRespond(withStatus(HttpStatus.SERVICE_UNAVAILABLE));
        // The exception from the recovery method may arrive wrapped, so recovered unwraps it
        // before its type and message are checked.
        assertThat(recovered(catchThrowable(() -> zurpRepository.saveUsageData(new UsageDataRequest()))))
                .isInstanceOf(UsageReportingException.class)
                .hasMessage("Error occurred while posting the data to Usage Portal.");
        portal.verify();
    }

    @Test
    void knownErrorCodeIsNotRetried() {
        for (HttpStatus status : new HttpStatus[] {HttpStatus.INTERNAL_SERVER_ERROR, HttpStatus.CONFLICT}) {
            // Clears the expectations left by the previous status, so each status is checked with
            // its own once().
            portal.reset();
            // Both 500 and 409 carry the known code; once() shows that even the 5xx is not
            // retried, and the cause shows the code surfaced as a LicenseException.
            portal.expect(once(), requestTo(USAGE_URL)).andRespond(withStatus(status)
                    .contentType(MediaType.APPLICATION_JSON).body("{\"code\":\"DEPLOYMENT_LICENSE_MISMATCH\"}"));
            assertThat(recovered(catchThrowable(() -> zurpRepository.saveUsageData(new UsageDataRequest()))))
                    .isInstanceOf(UsageReportingException.class).hasCauseExactlyInstanceOf(LicenseException.class);
            portal.verify();
        }
    }

    @Test
    void verifiesTheSignedAnswer() throws Exception {
        // The outgoing request must itself carry alias "tls" and an authKey, and the answer is
        // signed with data that matches.
        portal.expect(requestTo(USAGE_URL)).andExpect(header("alias", "tls")).andExpect(header("authKey", Matchers.notNullValue()))
                .andRespond(withSuccess("{\"licenseId\":\"L-1\"}", MediaType.APPLICATION_JSON).headers(signedHeaders(true)));
        assertThat(zurpRepository.saveUsageData(new UsageDataRequest()).getLicenseId()).isEqualTo("L-1");
        portal.verify();

        portal.reset();
        // The signature comes from a second getSignedData call, which must not verify against the
        // first call's data, giving the invalid TLS message.
        portal.expect(requestTo(USAGE_URL))
                .andRespond(withSuccess("{\"licenseId\":\"L-1\"}", MediaType.APPLICATION_JSON).headers(signedHeaders(false)));
        assertThatThrownBy(() -> zurpRepository.saveUsageData(new UsageDataRequest()))
                .isInstanceOf(UsageReportingException.class).hasMessage("Authentication Failed : Invalid TLS request");

        portal.reset();
        // An answer with no signing headers fails on the missing access key before any signature
        // check.
        portal.expect(requestTo(USAGE_URL)).andRespond(withSuccess("{\"licenseId\":\"L-1\"}", MediaType.APPLICATION_JSON));
        assertThatThrownBy(() -> zurpRepository.saveUsageData(new UsageDataRequest()))
                .isInstanceOf(UsageReportingException.class).hasMessage("Authentication Failed : Invalid request access key");
    }

    /** spring-retry 1.3 hands on the checked exception of the @Recover method wrapped in an UndeclaredThrowableException. */
    private static Throwable recovered(Throwable thrown) {
        // Only this wrapper is removed; any other throwable is returned as thrown.
        return thrown instanceof UndeclaredThrowableException ? thrown.getCause() : thrown;
    }

    private HttpHeaders signedHeaders(boolean matching) {
        SignedData signedData = tlsValidation.getSignedData();
        // Used only as the source of a signature that does not belong to signedData.
        SignedData other = tlsValidation.getSignedData();
        HttpHeaders headers = new HttpHeaders();
        headers.set("authKey", new String(signedData.getData(), StandardCharsets.UTF_8));
        headers.set("alias", signedData.getAlias());
        headers.set("signature", (matching ? signedData : other).getSignValue());
        return headers;
    }
}
