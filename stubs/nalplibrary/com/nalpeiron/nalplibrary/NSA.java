/*
 * STAND-IN for Nalpeiron's Java library (com.nalpeiron.nalplibrary), which no registry serves.
 * NSA, the analytics side: its version names the stand-in, its host name is this machine's.
 */
package com.nalpeiron.nalplibrary;

public class NSA {

    public NSA(NALP nalp) {
    }

    public String callNSAGetVersion() {
        return "NSA stand-in 1.0";
    }

    public String callNSAGetHostName() {
        return NALP.hostName();
    }
}
