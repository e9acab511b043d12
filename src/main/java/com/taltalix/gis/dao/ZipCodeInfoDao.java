/*
 * Storage for zip-code records: lookup by zip and country, adding one, and listing all.
 */
package com.taltalix.gis.dao;

import java.util.Collection;

public interface ZipCodeInfoDao {

    public ZipCodeInfo getZipCodeInfo(final String zipCode, final String countryCode);

    public void addZipCodeInfo(final ZipCodeInfo zipCodeInfo);

    public Collection<ZipCodeInfo> getAllZipCodeInfo();

}
