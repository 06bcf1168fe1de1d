/*
 * Bean for the product name, numeric id and feature list, populated by Jackson from the product
 * details file.
 */
package com.lorlanix.license.service.product;

import java.util.List;

/**
 * the product details
 */
public class ProductDetails {

  private String productName;
  private long productId;
  private List<Feature> features;

  public String getProductName() {
    return productName;
  }

  public long getProductId() {
    return productId;
  }

  /**
   * Returns the stored list itself, so changes a caller makes to it affect the loaded details.
   */
  public List<Feature> getFeatures() {
    return features;
  }


    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setProductId(final long productId) {
        this.productId = productId;
    }

    public void setFeatures(final List<Feature> features) {
        this.features = features;
    }
}
