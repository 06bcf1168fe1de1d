/*
 * STAND-IN for Nalpeiron's Java library (com.nalpeiron.nalplibrary), which no registry serves.
 * NALP opens and closes the library and names its error codes; it talks to no licence server.
 */
package com.nalpeiron.nalplibrary;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class NALP {

    static final int LIBRARY_NOT_OPEN = -1;
    static final int INVALID_IDS = -2;
    static final int NO_LICENSE_HELD = -3;
    static final int ENTITLEMENT_NOT_FOUND = -1096;

    private static final Map<Integer, String> MESSAGES = Map.of(
            LIBRARY_NOT_OPEN, "Library is not open",
            INVALID_IDS, "Customer id and product id must be above 0",
            NO_LICENSE_HELD, "No licence is held",
            ENTITLEMENT_NOT_FOUND, "NSL entitlement not found");

    private boolean open;

    public int callNalpLibOpen(boolean logToFile, boolean logToConsole, int logLevel, String workDir, String logFile,
            int cacheTimeout, int softTimeout, int hardTimeout, int retries, int offlineMode, String proxyIp,
            String proxyPort, String proxyUser, String proxyPassword, String daemonHost, String daemonPort,
            String daemonUser, String daemonPassword, int security) {
        // Every argument is ignored and 0 is always returned, so opening never fails here, unlike
        // the real call, which opens the native library with these settings.
        this.open = true;
        return 0;
    }

    public int callNalpLibClose() {
        open = false;
        return 0;
    }

    public String callNalpGetErrorMsg(int errorCode) {
        return MESSAGES.getOrDefault(errorCode, "Unknown error " + errorCode);
    }

    boolean isOpen() {
        return open;
    }

    nalpError error(int errorCode) {
        return new nalpError(errorCode, callNalpGetErrorMsg(errorCode));
    }

    static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
