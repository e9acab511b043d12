package com.taltalix.gis;

/**
 * Basic implementation of the {@link GeocodingInfo} interface.
 *
 */
public class GeocodingInfoImpl implements GeocodingInfo{
 
  /**
   * Degrees as strings, positive for North and East, per GeocodingInfo.
   */
  private String m_sLatitude;
  private String m_sLongitude; 

  /**
   * Values are stored as given, with no parsing or range check. Either may be null.
   */
  public GeocodingInfoImpl(String lat, String lon)
  {
    setLatitude(lat);
    setLongitude(lon);
  }
  
  /**
   * Latitude setter.
   */
  public void setLatitude(String lat)
  {
    m_sLatitude = lat;
  }
  
  /* (non-Javadoc)
   * @see com.taltalix.gis.GeocodingInfo#getLatitude()
   */
  public String getLatitude()
  {
    return m_sLatitude;
  }
  
  /* (non-Javadoc)
   * @see com.taltalix.gis.GeocodingInfo#getLongitude()
   */
  public String getLongitude()
  {
    return m_sLongitude;
  }
  
  /**
   * Longitude setter.
   */
  public void setLongitude(String lon)
  {
    m_sLongitude = lon;
  }
}
