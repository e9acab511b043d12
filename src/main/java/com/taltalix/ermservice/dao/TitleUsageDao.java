/*
 * Declares data access for monthly title usage records identified by title id, month and a
 * usage-type string, mirroring the package usage DAO.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.TitleUsage;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface TitleUsageDao extends GenericDao<TitleUsage, Long>
{
    public TitleUsage findByTitleId(Long id);

    TitleUsage findByTitleMonthAndType(Long titleId, Date usageMonth, String usageType);

    Long insertTitleUsage(Long titleId, Date usageMonth, String type, int usageCount, BigDecimal cost );

    /**
     * Unlike the package usage update, which returns void, this update returns a Long.
     */
    Long updateTitleUsage( TitleUsage titleUsage );

    List<TitleUsage> findAllTitleUsageByRange(Date fromDate, Date toDate);

    /**
     * This query narrows the range by a type string; the title usage query above it returns every
     * type.
     */
    List<TitleUsage> findAllTitleUsageByRangeAndType(Date fromDate, Date toDate, String type);

    public Date getDefaultFromDate();
    public Date getDefaultToDate();
}
