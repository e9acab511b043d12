/*
 * Stores per-month usage counts and cost for each package-title link. Rows are created by
 * insertPackageTitleUsage, and their cost is changed later after a lookup on link id and month.
 * deleteUsageByResourceRecordNumber clears a date window for every link of one package record
 * number with native SQL.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.PackageTitleUsage;
import com.taltalix.ermservice.dao.PackageTitleUsageDao;
import com.taltalix.ermservice.dao.PackageTitleUsageImpl;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;

public class PackageTitleUsageDaoHibernate extends
		GenericDaoHibernate<PackageTitleUsage, Long> implements PackageTitleUsageDao {

	public PackageTitleUsageDaoHibernate() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getPersistentClass() {
		return PackageTitleUsageImpl.class;
	}

	@Override
	public PackageTitleUsage findByPackageTitleId(Long packageTitleId) {

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("packageTitleId", packageTitleId));
        // Matches on link id alone. uniqueResult returns null for no row and throws
        // NonUniqueResultException when several rows match.
        return (PackageTitleUsage)crit.uniqueResult();
	}
	
	@Override
	public int deleteUsageByResourceRecordNumber(String resourceRecordNumber, Date fromDate, Date toDate) {

		// Both bounds are inclusive, so a row dated exactly fromDate or toDate is deleted. The
		// subquery collects every link whose package has the given record number.
		SQLQuery q = getSession().createSQLQuery("DELETE FROM erm.package_title_usage  "
				+ " WHERE usage_month_gmt >= ? and usage_month_gmt <= ?  " 
				+ "and package_title_id in (  SELECT pt.id from erm.package_title pt, erm.package p "
				+ " WHERE p.resource_record_number = ?  and pt.package_id = p.id ) ");

		// Binding indexes follow the order of the ? marks: from, to, then record number. setDate
		// binds a date-only SQL value.
		q.setDate(0, fromDate);
		q.setDate(1, toDate);
		q.setString(2, resourceRecordNumber);
		return q.executeUpdate();
		
     }
	
	  
   @Override
   public Long insertPackageTitleUsage(Long packageTitleId, Date usageMonth, int count, BigDecimal cost)
   {
	   	return (Long)this.getSession().save(new PackageTitleUsageImpl(packageTitleId, usageMonth, count, cost));

   }
   
   @Override
   public boolean updatePackageTitleUsageCost(Long packageTitleId, Date usageMonth, BigDecimal cost)
   {
	   
	   Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("packageTitleId", packageTitleId));
       crit.add(Restrictions.eq("usageMonth", usageMonth));
       // The stored usageMonth must equal the given value exactly. When no row matches, nothing is
       // written and false is returned.
       PackageTitleUsage rtu = (PackageTitleUsage)crit.uniqueResult();

       if (rtu != null) {
    	   rtu.setCost(cost);
    	   getSession().update(rtu);
    	   return true;
       } else {
    	   return false;
    	   
       }
   }

	
}
