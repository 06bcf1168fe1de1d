/*
 * Binds the HTTP client settings found under the "zurp.http" prefix through the public setters and
 * hands them out through the getters. HttpClientFactory reads them to size its connection pool and
 * to set the connect and socket timeouts. Any property left unset keeps the Java default: null for
 * url and zero for each int.
 */
package com.lorlanix.license.service.config.http;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "zurp.http")
public class ApiHttpProperties {

    private String url;
    /**
     * HttpClientFactory uses this as the connect timeout, in milliseconds as Apache HttpClient
     * reads it; zero there means waiting without limit.
     */
    private int timeout;
    /**
     * Passed on as the socket timeout, the longest wait for data once a connection is open.
     */
    private int socketTimeout;
    private int readTimeout;
    /**
     * Caps open connections across all routes together, while poolSizeMaxPerRoute caps those to
     * any single route.
     */
    private int poolSize;
    private int poolSizeMaxPerRoute;

    /**
     * Milliseconds a pooled connection may sit idle before the pool checks it again ahead of
     * reuse.
     */
    private int validateAfterInactivity;

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public void setSocketTimeout(final int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setPoolSize(final int poolSize) {
        this.poolSize = poolSize;
    }

    public void setPoolSizeMaxPerRoute(final int poolSizeMaxPerRoute) {
        this.poolSizeMaxPerRoute = poolSizeMaxPerRoute;
    }

    public void setValidateAfterInactivity(final int validateAfterInactivity) {
        this.validateAfterInactivity = validateAfterInactivity;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getPoolSizeMaxPerRoute() {
        return poolSizeMaxPerRoute;
    }

    public int getValidateAfterInactivity() {
        return validateAfterInactivity;
    }
}
