/*
 * Declares lookups for PackageTitleUsageView rows: all rows for one resource record number, a
 * single row by usage id, or a resource's rows between two dates.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.PackageTitleUsageView;

import java.util.Date;
import java.util.List;

public interface PackageTitleUsageViewDao extends GenericDao<PackageTitleUsageView, Long>
{
    public List<PackageTitleUsageView> findByResourceRecordNumber(String resourceRecordNumber);
    public PackageTitleUsageView findByPackageTitleUsageId(Long packageTitleUsageId);
    public List<PackageTitleUsageView> findByResourceRecordNumberAndDate(String resourceRecordNumber, Date fromDate, Date toDate);
}
