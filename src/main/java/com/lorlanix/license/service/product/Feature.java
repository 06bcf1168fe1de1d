/*
 * Lombok bean for one feature, with code, name, group and FeatureType, filled from the product
 * details JSON.
 */
package com.lorlanix.license.service.product;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * the feature attributes
 */
@Setter
@Getter
@ToString
public class Feature {
  private String featureCode;
  private String featureName;
  private String featureGroup;
  private FeatureType featureType;
}
