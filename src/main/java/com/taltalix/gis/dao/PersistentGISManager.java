/*
 * Looks up coordinates for an address in the stored zip-code records first and falls back to the
 * Google DAO, saving its answer so the next request for the same zip and country is served from
 * storage. Only the zip and country code of the address are used. Null is returned when neither
 * source has a result. The address must not be null, because it is dereferenced for logging before
 * anything else.
 */
package com.taltalix.gis.dao;

import com.taltalix.gis.AddressSpec;
import com.taltalix.gis.GISManager;
import com.taltalix.gis.GeocodingInfo;
import com.taltalix.gis.GeocodingInfoImpl;
import com.taltalix.gis.dao.google.GoogleMapsDao;

import java.io.IOException;

import org.apache.log4j.Logger;

public class PersistentGISManager implements GISManager {

    private ZipCodeInfoDao m_zipCodeInfoDao;
    private GoogleMapsDao m_googleMapsDao;
    static final Logger m_logger = Logger.getLogger(PersistentGISManager.class);

    public PersistentGISManager(final ZipCodeInfoDao zip, final GoogleMapsDao google) {

        m_zipCodeInfoDao = zip;
        m_googleMapsDao = google;
    }

    public ZipCodeInfoDao getZipCodeInfoDao() {
        return m_zipCodeInfoDao;
    }

    public void setZipCodeInfoDao(final ZipCodeInfoDao codeInfoDao) {
        m_zipCodeInfoDao = codeInfoDao;
    }

    public GoogleMapsDao getGoogleMapsDao() {
        return m_googleMapsDao;
    }

    public void setGoogleMapsDao(final GoogleMapsDao mapsDao) {
        m_googleMapsDao = mapsDao;
    }

    @Override
    public GeocodingInfo getGeocodingInfo(final AddressSpec address) throws IOException {

        m_logger.info("getGeocodingInfo() - " + address.getZipCode());

        String sZipCode = address.getZipCode();
        String sCountryCode = address.getCountryCode();
        ZipCodeInfo zipInfo = m_zipCodeInfoDao.getZipCodeInfo(sZipCode, sCountryCode);
        GeocodingInfo geoCodingInfo = null;
        if (zipInfo != null) {
            String sLatitude = zipInfo.getLatitude();
            String sLongitude = zipInfo.getLongitude();
            // A stored hit returns at once, so Google is not contacted.
            geoCodingInfo = new GeocodingInfoImpl(sLatitude, sLongitude);
            return geoCodingInfo;
        }

        geoCodingInfo = m_googleMapsDao.getGeocodingInfo(address);
        if (null == geoCodingInfo) {
            m_logger.error("no geocode for: " + address);
            return null;
        }

        String sLatitude = geoCodingInfo.getLatitude();
        String sLongitude = geoCodingInfo.getLongitude();
        // The ZipCodeInfo constructor cuts the zip to 32 characters, so a longer zip is saved
        // under its prefix.
        zipInfo = new ZipCodeInfo(sZipCode, sCountryCode, sLatitude, sLongitude);
        m_zipCodeInfoDao.addZipCodeInfo(zipInfo);

        return geoCodingInfo;
    }

}
