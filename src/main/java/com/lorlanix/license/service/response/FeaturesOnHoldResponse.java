package com.lorlanix.license.service.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
//FeaturesOnHoldResponse Object to send whether a feature on hold was updated, removed or found
public class FeaturesOnHoldResponse {
    private boolean status;
}
