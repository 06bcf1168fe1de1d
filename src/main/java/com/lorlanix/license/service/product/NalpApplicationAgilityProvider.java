/*
 * Lookup contract that maps an application agility name to its string value.
 */
package com.lorlanix.license.service.product;

public interface NalpApplicationAgilityProvider {
  String getApplicationAgility(String applicationAgility);
}
