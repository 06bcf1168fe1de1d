/*
 * Calls the handler methods of LicenseExceptionController directly, without a web context, and
 * checks the HTTP status and body each one builds. A LicenseException whose message carries code
 * -4304 maps to 503, any other LicenseException maps to 400 with its message as the status
 * message, and an unrelated exception maps to 500 with status -1. Binding failures come back as
 * plain text rather than a response object.
 */
package com.lorlanix.license.service.controllers;

import static org.assertj.core.api.Assertions.assertThat;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.response.LicenseServiceResponse;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;

class LicenseExceptionControllerTest {

    private final LicenseExceptionController controller = new LicenseExceptionController();

    @Test
    void mapsExceptionsToStatuses() {
        ResponseEntity<LicenseServiceResponse> unavailable =
                controller.handleLicenseException(new LicenseException("Code:-4304 Msg: server host is not available"));
        assertThat(unavailable.getStatusCode()).isEqualTo(HttpStatus.SERVICE_UNAVAILABLE);
        // The unavailable answer carries a specific status rather than the generic -1 used for
        // unexpected failures.
        assertThat(unavailable.getBody().getStatus()).isNotEqualTo(-1);

        ResponseEntity<LicenseServiceResponse> refused = controller.handleLicenseException(new LicenseException("refused"));
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(refused.getBody().getStatusMessage()).isEqualTo("refused");

        ResponseEntity<LicenseServiceResponse> generic = controller.handleGenericException(new IllegalStateException("boom"));
        assertThat(generic.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(generic.getBody().getStatus()).isEqualTo(-1);
        assertThat(generic.getBody().getStatusMessage()).isEqualTo("boom");
    }

    @Test
    void listsBindingFieldErrorsAsPlainText() {
        BindException bindException = new BindException(new Object(), "request");
        // A null field makes rejectValue record a global error, and the expected body leaves it
        // out, so only field errors are listed.
        bindException.rejectValue(null, "code");
        bindException.getBindingResult().addError(new FieldError("request", "count", "must be positive"));
        bindException.getBindingResult().addError(new FieldError("request", "featureCodes", "must not be empty"));

        ResponseEntity<String> response = controller.handleValidationException(bindException);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // Field errors appear as "field: message", joined by newlines in the order they were
        // added.
        assertThat(response.getBody()).isEqualTo("count: must be positive\nfeatureCodes: must not be empty");
    }
}
