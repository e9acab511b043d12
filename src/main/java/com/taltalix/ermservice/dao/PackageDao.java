/*
 * Declares data access for Package records keyed by Long. It covers lookups by id, by record
 * number or by a name/platform/vendor/resource key, along with inserts, updates and bulk deletion
 * of unmapped packages.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.Package;

public interface PackageDao extends GenericDao<Package, Long>
{
	Package findById(Long id);
    Package findByRecordNumber(String recordNumber);
    Package findByKey(String name, String platform, String vendor, String resourceRecordNumber);
    int deleteAllUnmappedPackages();
    void updateResourcePeriod(String resourceRecordNumber, String periodCode);
    void updatePackage(Package packag);
    Long insertPackage(String name, String platform, String vendor, String resourceRecordNumber);
}
