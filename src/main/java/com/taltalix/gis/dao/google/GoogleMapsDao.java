/*
 * Geocoding source contract: an enabled flag plus coordinate lookups from an address spec, a zip
 * and country pair, or free text.
 */
package com.taltalix.gis.dao.google;

import com.taltalix.gis.AddressSpec;
import com.taltalix.gis.GeocodingInfo;

import java.io.IOException;

public interface GoogleMapsDao {

    public boolean isEnabled();
    public GeocodingInfo getGeocodingInfo(AddressSpec spec) throws IOException;
    public GeocodingInfo getGeocodingInfo(String zipCode, String countryCode) throws IOException;
    public GeocodingInfo getGeocodingInfo(String address) throws IOException;

}
