/*
 * Builds the RestTemplate used to call the license proxy. Settings bound from
 * license.proxy.api.http go into an HttpClientFactory together with a JSON Content-Type default
 * header. The factory's client is wrapped in an Apache-based request factory, and the RestTemplate
 * sends its requests through it.
 */
package com.lorlanix.license.service.config;

import com.lorlanix.license.service.config.http.ApiHttpProperties;
import com.lorlanix.license.service.config.http.HttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class LicenseProxyTemplateConfig {

    @Bean
    public RestTemplate licenseProxyRestTemplate(ApiHttpProperties licenseProxyApiHttpProperties) throws Exception {
        HttpClientFactory licenseProxyHttpClientFactory = new HttpClientFactory(licenseProxyApiHttpProperties, getDefaultHeaders());
        // The call goes through the configuration proxy, and prototype scope makes it yield a new
        // request factory, and so a new HTTP client, on each call.
        return new RestTemplate(licenseFactoryClientHttpRequestFactory(licenseProxyHttpClientFactory));
    }

    @Bean
    @Scope("prototype")
    public HttpComponentsClientHttpRequestFactory licenseFactoryClientHttpRequestFactory(HttpClientFactory licenseProxyHttpClientFactory) throws Exception {
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setHttpClient(licenseProxyHttpClientFactory.create());
        return clientHttpRequestFactory;
    }

    @Bean
    @ConfigurationProperties(prefix = "license.proxy.api.http")
    public ApiHttpProperties licenseProxyApiHttpProperties() {
        return new ApiHttpProperties();
    }

    private List<Header> getDefaultHeaders() {
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE));
        return headers;
    }
}
