package com.lorlanix.license.service.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
//DeploymentResponse Object to populate the Response body while registering a deployment
public class DeploymentResponse {
    /**
     * The all-args constructor takes these in declaration order, so reordering fields changes
     * which argument fills which field.
     */
    private String licenseId;
    private String activationId;
    private String organizationId;
    private String deploymentUuid;
    private String deploymentName;
    private String lastRunDate;
    private String version;
}
