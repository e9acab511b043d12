/*
 * Keeps monthly usage per title, identified by title id, month and count type, together with a
 * count and a cost. The two range queries return rows sorted by title, type and month, and one of
 * them is also limited to a single type. getDefaultFromDate and getDefaultToDate read the earliest
 * and latest month in erm.title_usage with native SQL.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.TitleUsage;
import com.taltalix.ermservice.dao.TitleUsageDao;
import com.taltalix.ermservice.dao.TitleUsageImpl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class TitleUsageDaoHibernate extends GenericDaoHibernate<TitleUsage, Long> implements TitleUsageDao {

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPersistentClass()
    {
       return TitleUsageImpl.class;
    }

    @Override
    public TitleUsage findByTitleId(Long titleId){

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("titleId", titleId));
        // Filters on title id only. uniqueResult throws NonUniqueResultException when a title has
        // more than one usage row.
        return (TitleUsage)crit.uniqueResult();
    }

    @Override
    public TitleUsage findByTitleMonthAndType(Long titleId, Date useMo, String countType){

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("titleId", titleId));
        crit.add(Restrictions.eq("usageMonth", useMo));
        crit.add(Restrictions.eq("usageType", countType));

        // Returns null when no row has this title, month and type.
        return (TitleUsage)crit.uniqueResult();
    }

    @Override
    public Long insertTitleUsage(Long titleId, Date usageMonth, String countType, int count, BigDecimal cost){

        // Returns the generated id. No check for an existing title, month and type triple is made
        // here.
        return (Long)this.getSession().save(new TitleUsageImpl(titleId, usageMonth, countType, count, cost));

    }

    @Override
    public Long updateTitleUsage(TitleUsage titleUsage){
        // Session.update reattaches the given object, so it must already carry an id. That same id
        // is what gets returned.
        getSession().update(titleUsage);
        return titleUsage.getId();
    }
    
    @Override
    public  List<TitleUsage> findAllTitleUsageByRange(Date fromDate, Date toDate)
    {
        // The two conditions together give the inclusive window fromDate <= usageMonth <= toDate.
        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.le("usageMonth", toDate));
        crit.add(Restrictions.ge("usageMonth", fromDate));
        crit.addOrder(org.hibernate.criterion.Order.asc("titleId"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageType"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageMonth"));
        return crit.list();
    }
    
    @Override
    public  List<TitleUsage> findAllTitleUsageByRangeAndType(Date fromDate, Date toDate, String countType)
    {
        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.le("usageMonth", toDate));
        crit.add(Restrictions.ge("usageMonth", fromDate));
        // Every row shares one type here, so the usageType sort key has no effect and rows are
        // ordered by title and then month.
        crit.add(Restrictions.eq("usageType", countType));
        
        crit.addOrder(org.hibernate.criterion.Order.asc("titleId"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageType"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageMonth"));
        return crit.list();


    }

    @Override
    public Date getDefaultFromDate()
    {
		// MIN over an empty table yields SQL NULL, so this returns null when no title usage
		// exists.
		return (Date)getSession().createSQLQuery("select min(usage_month_gmt) from erm.title_usage").uniqueResult();
    }

    @Override
    public Date getDefaultToDate()
    {
		// Returns null on an empty table, just as the MIN query does.
		return (Date)getSession().createSQLQuery("select max(usage_month_gmt) from erm.title_usage").uniqueResult();
    }
}
