package com.lorlanix.license.service.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
//UsageDataResponse Object to populate the Response body while tracking the usage
public class UsageDataResponse {
    /**
     * Only field, so the all-args constructor takes just this id.
     */
    private String licenseId;
}
