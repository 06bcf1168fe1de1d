package com.lorlanix.license.service.tls;

import java.util.HashMap;

class Certs {
    static HashMap<String, byte[]> certs = new HashMap<String, byte[]>();

    static {
        certs.put("tls", new byte[]{
        });
        certs.put("", new byte[]{
        });
    }
}
