/*
 * Holds one stored zip-code record: a zip and country code with latitude and longitude as strings,
 * plus an integer id. equals and hashCode cover the id and all four strings, so two records for
 * the same place with different ids are not equal.
 */
package com.taltalix.gis.dao;

public class ZipCodeInfo {

    /**
     * Public as well as exposed through getId and setId, and part of equality.
     */
    public int id;

    private String m_sZipCode;
    private String m_sCountryCode;
    private String m_sLatitude;
    private String m_sLongitude;
    /**
     * This is an instance field, so it already holds 32 when the constructor calls setZipCode.
     */
    private int MAX_POSTAL_CODE = 32;

    /**
     * Leaves id at 0 and every string null.
     */
    public ZipCodeInfo() { }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Zip and country go through their setters so the zip length cap applies, while latitude and
     * longitude are stored as given.
     */
    public ZipCodeInfo(final String zipCode, final String countryCode, final String latitude, final String longitude) {
        setZipCode(zipCode);
        setCountryCode(countryCode);
        m_sLatitude = latitude;
        m_sLongitude = longitude;
    }

    public String getZipCode() {
        return m_sZipCode;
    }

    public void setZipCode(String zipCode) {
        // A 40-character zip keeps its first 32 characters, a zip of 32 or fewer is kept whole,
        // and null stays null.
        m_sZipCode = (zipCode == null) ? null : (zipCode.length() > MAX_POSTAL_CODE) ? zipCode.substring(0, MAX_POSTAL_CODE) : zipCode;
    }

    public String getLatitude() {
        return m_sLatitude;
    }

    public void setLatitude(String latitude) {
        m_sLatitude = latitude;
    }

    public String getLongitude() {
        return m_sLongitude;
    }

    public void setLongitude(String longitude) {
        m_sLongitude = longitude;
    }

    public void setCountryCode(String m_sCountryCode) {
        this.m_sCountryCode = m_sCountryCode;
    }

    public String getCountryCode() {
        return m_sCountryCode;
    }

    @Override
    public int hashCode() {
        // Every field, including the mutable id, feeds the hash, so changing any of them while the
        // record sits in a hash-based collection leaves it filed under the old hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((m_sCountryCode == null) ? 0 : m_sCountryCode.hashCode());
        result = prime * result + ((m_sLatitude == null) ? 0 : m_sLatitude.hashCode());
        result = prime * result + ((m_sLongitude == null) ? 0 : m_sLongitude.hashCode());
        result = prime * result + ((m_sZipCode == null) ? 0 : m_sZipCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a ZipCodeInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ZipCodeInfo other = (ZipCodeInfo) obj;
        if (id != other.id) {
            return false;
        }
        if (m_sCountryCode == null) {
            if (other.m_sCountryCode != null) {
                return false;
            }
        }
        else if (!m_sCountryCode.equals(other.m_sCountryCode)) {
            return false;
        }
        if (m_sLatitude == null) {
            if (other.m_sLatitude != null) {
                return false;
            }
        }
        else if (!m_sLatitude.equals(other.m_sLatitude)) {
            return false;
        }
        if (m_sLongitude == null) {
            if (other.m_sLongitude != null) {
                return false;
            }
        }
        else if (!m_sLongitude.equals(other.m_sLongitude)) {
            return false;
        }
        if (m_sZipCode == null) {
            if (other.m_sZipCode != null) {
                return false;
            }
        }
        else if (!m_sZipCode.equals(other.m_sZipCode)) {
            return false;
        }
        return true;
    }

}
