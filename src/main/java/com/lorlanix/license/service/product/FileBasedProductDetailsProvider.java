/*
 * Spring repository that loads product details once after construction, from the JSON file named
 * by the product.details.jsonFile property, and indexes the features by code. Each accessor throws
 * IllegalStateException if no details were loaded. getFeatureByCode reads the index built at load
 * time, while getFeatures returns the parsed list itself.
 */
package com.lorlanix.license.service.product;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class FileBasedProductDetailsProvider implements ProductDetailsProvider {
  @Value("${product.details.jsonFile}")
  private String productDetailJsonFilePath;

  private ProductDetails productDetails;
  private Map<String, Feature> featureCodeFeatureMapping;

  /**
   * An unreadable or malformed file raises IOException from this PostConstruct method, which fails
   * creation of the bean.
   */
  @PostConstruct
  public void loadProductDetails() throws IOException {
    final ObjectMapper mapper = new ObjectMapper();

    productDetails =
        mapper.readValue(new File(productDetailJsonFilePath), ProductDetails.class);
    featureCodeFeatureMapping = new HashMap<>();
    // Requires a features list in the file; if two features share a code, the later one in the
    // list replaces the earlier one in the map.
    if (productDetails != null) {
      productDetails
          .getFeatures()
          .forEach(f -> featureCodeFeatureMapping.put(f.getFeatureCode(), f));
    }
  }

  @Override
  public ProductDetails getProductDetails() {
    if (productDetails == null) {
      throw new IllegalStateException("Product details not loaded");
    }
    return productDetails;
  }

  @Override
  public List<Feature> getFeatures() {
    if (productDetails == null) {
      throw new IllegalStateException("Product details not loaded");
    }

    return productDetails.getFeatures();
  }

  @Override
  public Feature getFeatureByCode(String featureCode) {
    if (productDetails == null) {
      throw new IllegalStateException("Product details not loaded");
    }
    // An unknown code returns null rather than throwing.
    return featureCodeFeatureMapping.get(featureCode);
  }
}
