/*
 * Tests LicenseValidationRule in two ways: prepareStatus directly on a proxy answer, and the whole
 * rule through ActivationRuleExecutor with a mocked LicenseProxyService. Violations are negative
 * codes mapped to messages. The assertions check the keys, and for the executor also their order,
 * which is how a specific proxy error is shown to come before the generic -499. The last test uses
 * stub rules to show how the executor handles a code reported twice.
 */
package com.lorlanix.license.service.rules;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.doThrow;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.response.LicenseValidationResponse;
import com.lorlanix.license.service.services.LicenseProxyService;
import com.lorlanix.license.service.utils.ActivationRuleExecutor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class LicenseValidationRuleTest {

    private final LicenseValidationRule rule = new LicenseValidationRule();

    @Test
    void preparesStatusFromProxyAnswer() {
        // Status 4000 with neither an activated version nor an activated code gives -5; having
        // either one gives -10116 instead.
        assertThat(prepare(4000, null, null, "NEW")).containsOnlyKeys(-5);
        assertThat(prepare(4000, null, "ACTIVE", "NEW")).containsOnlyKeys(-10116);
        assertThat(prepare(4000, "1.0", null, "NEW")).containsOnlyKeys(-10116);
        // Status 4001 gives -116 when the activated code equals the new one ignoring case
        // ("active" and "ACTIVE"), and -5 when they differ.
        assertThat(prepare(4001, null, "active", "ACTIVE")).containsOnlyKeys(-116);
        assertThat(prepare(4001, null, "ACTIVE", "NEW")).containsOnlyKeys(-5);
        // Status 4002 copies the proxy's status message as the text of -402; 4003 gives -401, and
        // 2000 adds nothing.
        assertThat(prepare(4002, null, null, "NEW")).containsExactly(Map.entry(-402, "proxy says"));
        assertThat(prepare(4003, null, null, "NEW")).containsOnlyKeys(-401);
        assertThat(prepare(2000, null, "ACTIVE", "NEW")).isEmpty();
    }

    @Test
    void mapsProxyErrorsBeforeTheGenericViolation() throws Exception {
        LicenseProxyService proxy = mock(LicenseProxyService.class);
        ReflectionTestUtils.setField(rule, "licenseProxyService", proxy);
        // The repository is a bare mock, so its reads return Mockito defaults and the rule can run
        // without a store.
        ReflectionTestUtils.setField(rule, "secureDataRepository", mock(SecureDataRepository.class));

        // A refused connection maps to -451 and an invalid licence code answer to -450; in both
        // cases the generic -499 follows the specific code.
        doThrow(new LicenseException("I/O error: Connection refused")).when(proxy).validateLicense(any());
        assertThat(ActivationRuleExecutor.executor(List.of(rule), request(null, "NEW")).keySet()).containsExactly(-451, -499);

        doThrow(new LicenseException("400: Invalid License Code")).when(proxy).validateLicense(any());
        assertThat(ActivationRuleExecutor.executor(List.of(rule), request(null, "NEW")).keySet()).containsExactly(-450, -499);
    }

    @Test
    void executorKeepsTheFirstViolationFirst() {
        // The -401 stub runs first and again third, so the same code is put twice.
        Map<Integer, String> violations = ActivationRuleExecutor.executor(
                List.of(violating(-401, "first"), violating(-5, "second"), violating(-401, "again")), request(null, "NEW"));
        // The repeated code keeps its first position but takes the later message, as a put on an
        // insertion-ordered map does.
        assertThat(violations.keySet()).containsExactly(-401, -5);
        assertThat(violations.get(-401)).isEqualTo("again");
    }

    private Map<Integer, String> prepare(int status, String activatedVersion, String activatedCode, String newCode) {
        LicenseValidationResponse response = new LicenseValidationResponse();
        response.setStatus(status);
        response.setStatusMessage("proxy says");
        Map<Integer, String> violations = new LinkedHashMap<>();
        // prepareStatus writes into the map it is given; the LinkedHashMap keeps insertion order
        // for containsExactly.
        rule.prepareStatus(activatedVersion, response, violations, request(activatedCode, newCode));
        return violations;
    }

    private static LicenseValidationRequest request(String activatedCode, String newCode) {
        LicenseValidationRequest request = new LicenseValidationRequest();
        request.setActivatedLicenseCode(activatedCode);
        request.setNewLicenseCode(newCode);
        return request;
    }

    private static ActivationRule violating(int code, String message) {
        return new ActivationRule() {
            @Override
            public void apply(LicenseValidationRequest request, Map<Integer, String> violations) {
                violations.put(code, message);
            }

            @Override
            public boolean condition(LicenseValidationRequest request) {
                // Returning true means the condition never filters out these stubs.
                return true;
            }
        };
    }
}
