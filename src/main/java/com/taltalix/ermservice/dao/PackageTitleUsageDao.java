/*
 * Declares data access for usage entries of a package-title pairing, kept per usage month with a
 * count and a cost, plus deletion by resource within a date pair.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.PackageTitleUsage;

import java.math.BigDecimal;
import java.util.Date;

public interface PackageTitleUsageDao extends GenericDao<PackageTitleUsage, Long>
{
    public PackageTitleUsage findByPackageTitleId(Long id);
    public int deleteUsageByResourceRecordNumber(String resourceRecordNumber, Date fromDate, Date toDate);
    public Long insertPackageTitleUsage(Long packageTitleId, Date usageMonth, int usageCount, BigDecimal cost);
    /**
     * Only this write reports its outcome as a boolean; the insert here returns a Long, and
     * deletion returns an int.
     */
    public boolean updatePackageTitleUsageCost(Long packageTitleId, Date usageMonth, BigDecimal cost);
}
