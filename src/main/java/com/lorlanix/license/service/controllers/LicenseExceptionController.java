/*
 * Turns exceptions that escape any controller into HTTP responses. Each of the four license
 * exception types becomes a LicenseServiceResponse carrying ServiceStatusEnum.FAIL's code and the
 * exception message. All four answer 400, except that a LicenseException whose message contains
 * SERVER_HOST_IS_NOT_AVAILABLE answers 503. Any other exception gets status -1 and a 500, and a
 * BindException gets a plain-text list of field errors with a 400. Spring picks the handler whose
 * declared type is nearest the thrown type, so the order of the methods here does not matter.
 */
package com.lorlanix.license.service.controllers;

import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.enums.ServiceStatusEnum;
import com.lorlanix.license.service.exceptions.InvalidLicenseException;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.exceptions.LicenseStateException;
import com.lorlanix.license.service.response.LicenseServiceResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class LicenseExceptionController {

    @ExceptionHandler(LicenseException.class)
    public ResponseEntity<LicenseServiceResponse> handleLicenseException(final LicenseException exception) {
        String errorMsg = exception.getMessage();
        LicenseServiceResponse licenseServiceResponse = new LicenseServiceResponse();
        licenseServiceResponse.setStatus(ServiceStatusEnum.FAIL.getCode());
        licenseServiceResponse.setStatusMessage(errorMsg);
        // This is a substring test, so any message containing "-4304", such as one containing
        // "-43041", gets 503 instead of 400.
        if(errorMsg.contains(Constants.SERVER_HOST_IS_NOT_AVAILABLE)){
            return new ResponseEntity<>(licenseServiceResponse, HttpStatus.SERVICE_UNAVAILABLE);
        }
        return new ResponseEntity<>(licenseServiceResponse, HttpStatus.BAD_REQUEST);
    }

    /**
     * If this type extends LicenseException, Spring still chooses this nearer handler, so such
     * messages are never checked for the 503 code.
     */
    @ExceptionHandler(InvalidLicenseException.class)
    public ResponseEntity<LicenseServiceResponse> handleLicenseException(final InvalidLicenseException exception) {
        LicenseServiceResponse licenseServiceResponse = new LicenseServiceResponse();
        licenseServiceResponse.setStatus(ServiceStatusEnum.FAIL.getCode());
        licenseServiceResponse.setStatusMessage(exception.getMessage());
        return new ResponseEntity<>(licenseServiceResponse, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(LicenseNotYetActivated.class)
    public ResponseEntity<LicenseServiceResponse> handleLicenseException(final LicenseNotYetActivated exception) {
        LicenseServiceResponse licenseServiceResponse = new LicenseServiceResponse();
        licenseServiceResponse.setStatus(ServiceStatusEnum.FAIL.getCode());
        licenseServiceResponse.setStatusMessage(exception.getMessage());
        return new ResponseEntity<>(licenseServiceResponse, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(LicenseStateException.class)
    public ResponseEntity<LicenseServiceResponse> handleLicenseException(final LicenseStateException exception) {
        LicenseServiceResponse licenseServiceResponse = new LicenseServiceResponse();
        licenseServiceResponse.setStatus(ServiceStatusEnum.FAIL.getCode());
        licenseServiceResponse.setStatusMessage(exception.getMessage());
        return new ResponseEntity<>(licenseServiceResponse, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<LicenseServiceResponse> handleGenericException(final Exception exception) {
        LicenseServiceResponse licenseServiceResponse = new LicenseServiceResponse();
        // Uses the literal -1 rather than the FAIL enum code, marking an error that none of the
        // license handlers claimed.
        licenseServiceResponse.setStatus(-1);
        licenseServiceResponse.setStatusMessage(exception.getMessage());
        return new ResponseEntity<>(licenseServiceResponse, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * With no type in the annotation, Spring takes BindException from the parameter; being
     * narrower than Exception, this handler wins over the generic one. It fires when request
     * parameters fail to bind onto an object such as ActivationInfo.
     */
    @ExceptionHandler
    public ResponseEntity<String> handleValidationException(BindException ex) {
        BindingResult bindingResult = ex.getBindingResult();
        StringBuilder errorMessage = new StringBuilder();
        for (FieldError fieldError : bindingResult.getFieldErrors()) {
            // Only field errors are listed, so a BindException holding only object-level errors
            // yields an empty body. Example: errors on fields a and b build "a: msg1\nb: msg2\n".
            errorMessage.append(fieldError.getField()).append(": ").append(fieldError.getDefaultMessage()).append("\n");
        }
        // trim drops the final newline, so the example above ends in "b: msg2".
        return new ResponseEntity<>(errorMessage.toString().trim(), HttpStatus.BAD_REQUEST);
    }

}
