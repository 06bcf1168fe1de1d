package com.lorlanix.license.service.tls;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Data, its Base64 signature and the alias of the key that made it.
 */
@Getter
@AllArgsConstructor
public class SignedData {
    private byte[] data;
    private String signValue;
    private String alias;
}
