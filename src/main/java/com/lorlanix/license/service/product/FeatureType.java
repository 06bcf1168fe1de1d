/*
 * Enum of feature kinds, each paired with the string used to match it when parsing JSON.
 */
package com.lorlanix.license.service.product;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

/**
 * the feature types
 */
public enum FeatureType {
  NORMAL("Normal"),
  FLOATING("Floating"),
  ELEMENT_POOL("ElementPool"),
  SECURE_STORE("SecureStore");
  private final String featureType;

  FeatureType(String featureType) {
    this.featureType = featureType;
  }

  public String getFeatureType() {
    return featureType;
  }

  /**
   * Jackson calls this to turn a JSON string into a constant. Matching is exact and
   * case-sensitive, so "Floating" gives FLOATING, while "FLOATING" or null throws an
   * IllegalArgumentException that lists the constant names.
   */
  @JsonCreator
  public static FeatureType fromFeatureType(String value) {
    for (FeatureType featureType : values()) {
      if (featureType.getFeatureType().equals(value)) {
        return featureType;
      }
    }

    throw new IllegalArgumentException(
        "Unknown enum type " + value + ", Allowed values are " + Arrays.toString(values()));
  }
}
