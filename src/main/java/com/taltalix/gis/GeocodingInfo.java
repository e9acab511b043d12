package com.taltalix.gis;

/**
 * Interface representing the result of a geocode request.
 * 
 */
public interface GeocodingInfo {

  /**
   * The latitude of the coordinates, in degrees North (positive) or South
   * (negative), of the geocoded address.
   * 
   * @return the latitude of the coordinates, string formatted
   */
  public String getLatitude();

  /**
   * The longitude of the coordinates, in degrees East (positive) or West
   * (negative), of the geocoded address.
   * 
   * @return the longitude of the coordinates, string formatted
   */
  public String getLongitude();
}
