/*
 * Holds the settings NalpeironConfig binds from the nalpeiron.lib prefix. name is the native
 * library passed to System.loadLibrary, workdir goes to the library open call, and customerId and
 * productShortId are used to validate the library. offline selects daemon-backed opening, which
 * then needs a daemon host and user. Unset numeric fields stay 0 and offline stays false.
 */
package com.lorlanix.license.service.config;

public class NalpeironLibProperties {

    private String name;
    private String workdir;
    private int customerId;
    private long productId;
    private int productShortId;
    private SecurityConstant securityConstant;
    private int logLevel;
    private boolean offline;

    public String getName() {
        return name;
    }

    public String getWorkdir() {
        return workdir;
    }

    public int getCustomerId() {
        return customerId;
    }

    public long getProductId() {
        return productId;
    }

    public int getProductShortId() {
        return productShortId;
    }

    public SecurityConstant getSecurityConstant() {
        return securityConstant;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setWorkdir(final String workdir) {
        this.workdir = workdir;
    }

    public void setCustomerId(final int customerId) {
        this.customerId = customerId;
    }

    public void setProductId(final long productId) {
        this.productId = productId;
    }

    public void setProductShortId(final int productShortId) {
        this.productShortId = productShortId;
    }

    public void setSecurityConstant(final SecurityConstant securityConstant) {
        this.securityConstant = securityConstant;
    }

    public void setLogLevel(final int logLevel) {
        this.logLevel = logLevel;
    }

    public void setOffline(final boolean offline) {
        this.offline = offline;
    }

    /**
     * NalpeironConfig turns x, y and z into the NSL offset as x + (security * y) % z. For x=10,
     * y=3, z=7 and security 5 that gives 10 + 15 % 7 = 11. If y or z is 0, offset and security are
     * both reset to 0.
     */
    public static class SecurityConstant {
        private int x;
        private int y;
        private int z;

        public void setX(final int x) {
            this.x = x;
        }

        public void setY(final int y) {
            this.y = y;
        }

        public void setZ(final int z) {
            this.z = z;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }
    }
}
