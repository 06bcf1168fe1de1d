package com.lorlanix.license.service.config;

import lombok.Getter;
import lombok.Setter;

/**
 * Bound from the nalpeiron.daemon properties: the LAN daemon that the library talks to in offline
 * mode.
 */
@Getter
@Setter
public class NalpeironDaemonProperties {
    private String host;
    private String port;
    private String user;
    private String password;
}
