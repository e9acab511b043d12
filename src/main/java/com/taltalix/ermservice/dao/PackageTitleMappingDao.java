/*
 * Declares data access for PackageTitleMapping records, which link a package id to a title id;
 * inserting a mapping returns a Long.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.PackageTitleMapping;

public interface PackageTitleMappingDao extends GenericDao<PackageTitleMapping, Long>
{
    public PackageTitleMapping findByPackageIdTitleId(Long packageId, Long titleId);
    public int deleteAllUnusedMappings(String resourceRecordNumber);
    Long insertPackageTitleMapping(Long packageId, Long titleId);
}
