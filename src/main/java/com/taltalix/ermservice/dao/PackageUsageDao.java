/*
 * Declares data access for monthly package usage records identified by package id, month and a
 * usage-type string. It covers insert, cost-only and whole-record updates, and a query by date
 * range.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.PackageUsage;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface PackageUsageDao extends GenericDao<PackageUsage, Long>
{
    public PackageUsage findById(Long packageId);

    Long insertPackageUsage(Long packageId, Date usageMonth, String type, int usageCount, BigDecimal cost );

    boolean updatePackageUsageCost(Long packageId, Date usageMonth, BigDecimal cost);

    List<PackageUsage> findAllPackageUsageByRange(Date fromDate, Date toDate);

    PackageUsage findByPackageMonthAndType(Long id, Date usageMonth, String usageType);

    void updatePackageUsage( PackageUsage packageUsage );

    /**
     * The default range bounds come from the implementation; this interface fixes no values for
     * them.
     */
    public Date getDefaultFromDate();
    public Date getDefaultToDate();
}
