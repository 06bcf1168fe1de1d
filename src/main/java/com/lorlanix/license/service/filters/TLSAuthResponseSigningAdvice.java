/*
 * Response-body advice that copies the signature, auth key and alias from TLSValidation's current
 * SignedData into response headers. It applies to every controller response. If the sign value,
 * the alias or the data is empty, no headers are added. In that case the body is replaced by an
 * error message and the status is set to 500.
 */
package com.lorlanix.license.service.filters;

import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.tls.SignedData;
import com.lorlanix.license.service.tls.TLSValidation;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
public class TLSAuthResponseSigningAdvice implements ResponseBodyAdvice<Object> {

  @Autowired private TLSValidation tlsValidation;

  /**
   * Returning true applies this advice to every return type and message converter.
   */
  public boolean supports(
      MethodParameter returnType,
      Class<? extends HttpMessageConverter<?>> converterType) {
    return true;
  }

  public Object beforeBodyWrite(
      Object body,
      MethodParameter returnType,
      MediaType selectedContentType,
      Class<? extends HttpMessageConverter<?>> selectedConverterType,
      ServerHttpRequest request,
      ServerHttpResponse response) {

    SignedData signedData = tlsValidation.getSignedData();
    try {
      // Requires signedData and its data array to be non-null; an empty sign value, alias or data
      // all count as a signing failure.
      if (StringUtils.isEmpty(signedData.getSignValue())
          || StringUtils.isEmpty(signedData.getAlias())
          || signedData.getData().length == 0) {
        throw new LicenseException("failed to sign response");
      }

      String signature = signedData.getSignValue();
      response.getHeaders().add(Constants.SIGNATURE, signature);

      // The bytes are decoded as UTF-8, the same charset the request filter used to encode the
      // auth key.
      String responseKey = new String(signedData.getData(), StandardCharsets.UTF_8);
      response.getHeaders().add(Constants.AUTH_KEY, responseKey);

      String alias = signedData.getAlias();
      response.getHeaders().add(Constants.ALIAS, alias);

    }catch(LicenseException ex) {
      // The error string replaces the original body, and because the check runs before any header
      // is added, none of the three headers are sent.
      response.setStatusCode(HttpStatus.INTERNAL_SERVER_ERROR);
      return ex.getMessage();
    }
    return body;
  }
}
