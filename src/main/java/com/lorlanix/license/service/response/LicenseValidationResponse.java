package com.lorlanix.license.service.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
//LicenseValidationResponse Object read from the licence proxy's answer
public class LicenseValidationResponse {
    private int status;
    private String statusMessage;
}
