/*
 * Lombok bean with getters, setters and toString over three strings: product version, deployment
 * host and ldsHost.
 */
package com.lorlanix.license.service.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * the activation info data model
 */
@Getter
@Setter
@ToString
public class ActivationInfo {
  private String productVersion;
  private String deploymentHost;
  private String ldsHost;
}
