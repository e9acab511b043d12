package com.taltalix.gis;

/**
 * The specification of an address.
 * 
 */

public interface AddressSpec {

  /**
   * AddressSpecImpl compares by zip code and country code together.
   */
  public String getZipCode();

  public String getCountryCode();
}
