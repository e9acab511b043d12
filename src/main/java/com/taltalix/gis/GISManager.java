package com.taltalix.gis;

import java.io.IOException;

/**
 * Manages GIS services.
 * 
 * Currently, only supports geocoding addresses.
 * 
 */
public interface GISManager {

  /**
   * A code callers compare against when getGeocodingInfo fails with IOException. Its value is 0.
   */
  public static final int UNABLE_TO_GET_GEOCODING_INFO = 0;

  /**
   * Gets the geocoding information for the specified address.
   * 
   * @param addr
   *          the address to geocode.
   * @return the geocoding information for the address.
   * @throws IOException
   *           Check this exception for {@link #UNABLE_TO_GET_GEOCODING_INFO}.
   */
  GeocodingInfo getGeocodingInfo(final AddressSpec addr) throws IOException;
}
