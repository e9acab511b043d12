/*
 * Offers read-only queries over the package-title usage view entity, and nothing here writes. A
 * caller can fetch one row by usage id or all rows for a package record number. The record-number
 * query can also be limited to a range of usage months.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.dao.PackageTitleUsageViewDao;
import com.taltalix.ermservice.dao.PackageTitleUsageViewImpl;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PackageTitleUsageViewDaoHibernate extends
		GenericDaoHibernate<PackageTitleUsageView, Long> implements
		PackageTitleUsageViewDao {


	@SuppressWarnings("rawtypes")
	@Override
	public Class getPersistentClass() {
		return PackageTitleUsageViewImpl.class;
	}

	@Override
	public PackageTitleUsageView findByPackageTitleUsageId(Long packageTitleUsageId) {
        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("packageTitleUsageId", packageTitleUsageId));
        // Returns null when no view row has this usage id.
        return (PackageTitleUsageView)crit.uniqueResult();
	}

	@Override
	public List<PackageTitleUsageView> findByResourceRecordNumber(
            String resourceRecordNumber) {
    	
    	Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("resourceRecordNumber", resourceRecordNumber));
        // No ordering is applied, so rows come back in database order. An unknown record number
        // yields an empty list.
        return crit.list();
		
	}

	@Override
	public List<PackageTitleUsageView> findByResourceRecordNumberAndDate(
			String resourceRecordNumber, Date startDate, Date endDate) {
    	
	       Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("resourceRecordNumber", resourceRecordNumber));
	       // Both ends are inclusive (ge on startDate, le on endDate), so a usage month equal to
	       // either bound is returned.
	       crit.add(Restrictions.ge("usageMonth", startDate));
	       crit.add(Restrictions.le("usageMonth", endDate));
	       return crit.list();
		
	}

}
