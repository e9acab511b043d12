/*
 * Keeps monthly usage per package, identified by package id, month and count type, together with a
 * count and a cost. Lookups and the range query use Criteria on PackageUsageImpl. The range query
 * returns rows grouped by package, then type, then month. getDefaultFromDate and getDefaultToDate
 * read the earliest and latest month in erm.package_usage through native SQL.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.PackageUsage;
import com.taltalix.ermservice.dao.PackageUsageDao;
import com.taltalix.ermservice.dao.PackageUsageImpl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PackageUsageDaoHibernate extends GenericDaoHibernate<PackageUsage, Long> implements PackageUsageDao {

	public PackageUsageDaoHibernate() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getPersistentClass() {
		return PackageUsageImpl.class;
	}

	@Override
	public PackageUsage findById(Long id) {

	    Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("id", id));
	    // Returns null when no row has the id.
	    return (PackageUsage)crit.uniqueResult();
	}
	
	@Override
    public PackageUsage findByPackageMonthAndType(Long packageId, Date usageMonth, String countType){

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("packageId", packageId));
        crit.add(Restrictions.eq("usageMonth", usageMonth));
        crit.add(Restrictions.eq("usageType", countType));
        // Package id, month and type must all match. uniqueResult throws NonUniqueResultException
        // if more than one row shares that triple.
        return (PackageUsage)crit.uniqueResult();
    }

	@Override
    public Long insertPackageUsage(Long packageId, Date usageMonth, String countType, int count, BigDecimal cost){
    	
	   // Returns the generated id. No check for an existing triple is made here.
	   return (Long) this.getSession().save(new PackageUsageImpl(packageId, usageMonth, countType, count, cost));
	
    } 
    
    @Override
    public  List<PackageUsage> findAllPackageUsageByRange(Date fromDate, Date toDate){
    	
        // The two conditions together give the inclusive window fromDate <= usageMonth <= toDate.
        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.le("usageMonth", toDate));
        crit.add(Restrictions.ge("usageMonth", fromDate));
        // Sorting by package, type and then month puts each package's series for one type
        // together, in month order.
        crit.addOrder(org.hibernate.criterion.Order.asc("packageId"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageType"));
    	crit.addOrder(org.hibernate.criterion.Order.asc("usageMonth"));
        return crit.list();
	
   }

	@Override
	public void updatePackageUsage(PackageUsage packageUsage) {
	       // Reattaches the given instance. Session.update throws if a different instance with the
	       // same id is already in the session.
	       getSession().update(packageUsage);
	}
	@Override
	public boolean updatePackageUsageCost(Long packageId, Date usageMonth, BigDecimal cost) {
		   // Matches on package id and month only, not on type. uniqueResult throws
		   // NonUniqueResultException if more than one row matches.
		   Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("packageId", packageId));
	       crit.add(Restrictions.eq("usageMonth", usageMonth));
	       
	       PackageUsage rtu = (PackageUsage)crit.uniqueResult();

	       if (rtu != null) {
	    	   rtu.setCost(cost);
	    	   getSession().update(rtu);
	    	   return true;
	       } else {
	    	   return false;
	    	   
	       }
	}
    
    @Override
    public Date getDefaultFromDate()
    {
    	// MIN over an empty table yields SQL NULL, so this returns null when no package usage
    	// exists.
    	return (Date)getSession().createSQLQuery("select min(usage_month_gmt) from erm.package_usage").uniqueResult();
    }

    @Override
    public Date getDefaultToDate()
    {
		// Returns null on an empty table, just as the MIN query does.
		return (Date)getSession().createSQLQuery("select max(usage_month_gmt) from erm.package_usage").uniqueResult();
    }

    
	

}
