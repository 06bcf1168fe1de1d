/*
 * Servlet filter, ordered at highest precedence and run once per request, that authenticates each
 * request unless its normalized path starts with a skip prefix. It reads the auth key, alias and
 * signature headers. The key must parse as a UUID, and the alias and signature must be non-empty.
 * The filter then wraps the key's UTF-8 bytes with the signature and alias in a SignedData and
 * asks TLSValidation to verify it. Only a passing request continues down the chain. Otherwise the
 * chain is cut, and the response carries 401 for a failed verification or 400 for malformed
 * headers, with the exception message as the body.
 */
package com.lorlanix.license.service.filters;

import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.tls.SignedData;
import com.lorlanix.license.service.tls.TLSValidation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.UrlPathHelper;

@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE)
public class TLSAuthRequestValidationFilter extends OncePerRequestFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(TLSAuthRequestValidationFilter.class);
  /**
   * Body text sent with status 400 when the auth key header is missing, empty or not a UUID.
   */
  public static final String AUTH_FAIL_MESSAGE = "invalid request access key";

  /**
   * These are matched as prefixes of the request path, decoded, without path parameters and with
   * dot segments resolved, so any path that starts with one of them also skips authentication.
   */
  private static final List<String> SKIP_FILTER_URL_PATTERNS =
      Arrays.asList(
          "/v1/rest/connection/check",
          "/actuator/health",
          "/actuator/info");

  @Autowired private TLSValidation tlsValidation;

  @Override
  protected void doFilterInternal(
      HttpServletRequest httpRequest, HttpServletResponse response, FilterChain filterChain)
      throws ServletException, IOException {

    final String requestURI = httpRequest.getRequestURI();

    // The context path is removed first, then cleanPath collapses dot segments, so
    // /actuator/health/../../v1/x becomes /v1/x and is not skipped.
    final String requestPath = org.springframework.util.StringUtils.cleanPath(
        UrlPathHelper.defaultInstance.getPathWithinApplication(httpRequest));

    // Skipped requests go straight on with no header checks at all.
    if (SKIP_FILTER_URL_PATTERNS.stream().anyMatch(requestPath::startsWith)) {
      LOGGER.debug("Auth Skipped for URL: {}", requestURI);
      filterChain.doFilter(httpRequest, response);
    } else {
      final String alias = httpRequest.getHeader(Constants.ALIAS);
      final String signature = httpRequest.getHeader(Constants.SIGNATURE);
        String requestKey = httpRequest.getHeader(Constants.AUTH_KEY);

      try {
        // isEmpty covers both a missing header (null) and an empty value, and the UUID check runs
        // only after it, so fromString never receives null.
        if(StringUtils.isEmpty(requestKey) || !isValidRequestKey(requestKey)) {
          throw new LicenseException(AUTH_FAIL_MESSAGE);
        }

        if(StringUtils.isEmpty(alias) || StringUtils.isEmpty(signature)) {
          throw new LicenseException("alias and signature values shouldn't be empty in request headers");
        }

        // The auth key itself, not the request body, is the payload whose UTF-8 bytes are checked
        // against the signature and alias.
        byte[] data = requestKey.getBytes(StandardCharsets.UTF_8);
        SignedData signedData = new SignedData(data, signature, alias);
        boolean isValidTLSRequest = tlsValidation.validateTLS(signedData);

        if (!isValidTLSRequest) {
          throw new LicenseException("Authentication failed - invalid TLS request");
        }

        LOGGER.trace("TLS: Authenticated the request data successfully");
        filterChain.doFilter(httpRequest, response);

      } catch (LicenseException ex) {
        // The status is chosen by matching message text, so changing the verification-failure
        // wording above without changing this string would send 400 instead of 401.
        if (ex.getMessage().contains("Authentication failed - invalid TLS request")) {
          response.setStatus(HttpStatus.UNAUTHORIZED.value());
        } else response.setStatus(HttpStatus.BAD_REQUEST.value());

        writeErrorMsg(response, ex);
      }
    }
  }

  /**
   * A failure to write is logged and swallowed, so the status already set still stands.
   */
  private static void writeErrorMsg(HttpServletResponse response, LicenseException ex) {
    try {
      response.getWriter().write(ex.getMessage());
    } catch (IOException e) {
      LOGGER.error("couldn't add error msg");
    }
  }

  /**
   * Accepts only strings that UUID.fromString can parse; any IllegalArgumentException means
   * invalid, so a key of "abc" gets 400.
   */
  private boolean isValidRequestKey(String requestKey) {
    try{
      UUID.fromString(requestKey);
        return true;
    }catch (IllegalArgumentException ex) {
      return false;
    }
  }
}
