/*
 * Builds an Apache HttpClient whose pool limits, idle validation and timeouts come from
 * ApiHttpProperties and whose default headers come from the list given at construction. Each
 * create call makes a fresh pooling connection manager, so clients from separate calls never share
 * connections. The header list is attached to every request the built client sends.
 */
package com.lorlanix.license.service.config.http;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientFactory {
    private ApiHttpProperties apiHttpProperties;
    private List<Header> apiHeaders;

    public HttpClientFactory(ApiHttpProperties apiHttpProperties, List<Header> apiHeaders) {
        this.apiHttpProperties = apiHttpProperties;
        this.apiHeaders = apiHeaders;
    }

    public HttpClient create() throws Exception {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // A route never gets more than both limits allow, so with 20 in total and 5 per route, at
        // most four routes can hold five connections each at once.
        connectionManager.setMaxTotal(apiHttpProperties.getPoolSize());
        connectionManager.setDefaultMaxPerRoute(apiHttpProperties.getPoolSizeMaxPerRoute());
        connectionManager.setValidateAfterInactivity(apiHttpProperties.getValidateAfterInactivity());

        // Becomes the default for every request the client sends; a single request can still
        // override it with its own RequestConfig.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(apiHttpProperties.getTimeout())
                .setSocketTimeout(apiHttpProperties.getSocketTimeout())
                .build();

        return HttpClients.custom().setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setDefaultHeaders(apiHeaders)
                .build();
    }
}
