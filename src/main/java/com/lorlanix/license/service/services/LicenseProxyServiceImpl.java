/*
 * Validates a license by POSTing to a configured proxy URL and returns the response body. The
 * query carries the product version and, when present, the activated license code.
 */
package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.request.LicenseValidationRequest;
import com.lorlanix.license.service.response.LicenseValidationResponse;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class LicenseProxyServiceImpl implements LicenseProxyService {

	private final static Logger LOGGER = LoggerFactory.getLogger(LicenseProxyServiceImpl.class);

	@Autowired
	private RestTemplate licenseProxyRestTemplate;

	@Value("${license.proxy.validate.license.url}")
	private String licenseValidationURL;

	@Override
	public LicenseValidationResponse validateLicense(final LicenseValidationRequest validateRequest)
			throws LicenseException {
		final UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(licenseValidationURL)
				.queryParam("version", validateRequest.getVersion());
		
		if(validateRequest.getActivatedLicenseCode() != null) {
			builder.queryParam("activatedLicenseCode", validateRequest.getActivatedLicenseCode());
		}
		
		// buildAndExpand fills the configured URL's template variables with the new license code,
		// so the new code reaches the proxy only through a placeholder in that URL.
		final URI uri = builder.buildAndExpand(validateRequest.getNewLicenseCode()).toUri();
		LOGGER.debug("URL to validate license : {}", uri.toString());

		try {
			// No request body is sent, since everything travels in the URI; the returned body may
			// be null if the proxy sends none.
			final ResponseEntity<LicenseValidationResponse> response = licenseProxyRestTemplate.postForEntity(uri, null,
					LicenseValidationResponse.class);
			
			return response.getBody();
		} catch (final Exception e) {
			// Only the message is kept, and LicenseValidationRule matches it against known
			// phrases.
			throw new LicenseException(e.getMessage());
		}
	}
}
