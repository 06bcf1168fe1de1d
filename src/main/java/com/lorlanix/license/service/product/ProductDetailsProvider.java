/*
 * Read access to the product details, the full feature list and a single feature looked up by
 * code.
 */
package com.lorlanix.license.service.product;

import java.util.List;

public interface ProductDetailsProvider {

  ProductDetails getProductDetails();

  List<Feature> getFeatures();

  Feature getFeatureByCode(String featureCode);
}
