/*
 * Builds the zurpRestTemplate the same way as the license proxy template. Properties feed an
 * HttpClientFactory, its client is wrapped in a prototype-scoped request factory, and the
 * RestTemplate sends through it.
 */
package com.lorlanix.license.service.config;

import com.lorlanix.license.service.config.http.ApiHttpProperties;
import com.lorlanix.license.service.config.http.HttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ZurpTemplateConfig {

	@Bean
	public RestTemplate zurpRestTemplate(ApiHttpProperties zurpApiHttpProperties) throws Exception {
		HttpClientFactory zurpHttpClientFactory = new HttpClientFactory(zurpApiHttpProperties, getDefaultHeaders());
		return new RestTemplate(zurpClientHttpRequestFactory(zurpHttpClientFactory));
	}

	@Bean
	@Scope("prototype")
	public HttpComponentsClientHttpRequestFactory zurpClientHttpRequestFactory(HttpClientFactory zurpHttpClientFactory) throws Exception {
		HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
		clientHttpRequestFactory.setHttpClient(zurpHttpClientFactory.create());
		return clientHttpRequestFactory;
	}

	@Bean
	public ApiHttpProperties zurpApiHttpProperties() {
		return new ApiHttpProperties();
	}

	/**
	 * Returns an empty list, so no default headers reach the factory, unlike the JSON Content-Type
	 * header of the license proxy client.
	 */
	private List<Header> getDefaultHeaders() {
		List<Header> headers = new ArrayList<>();
		return headers;
	}
}
