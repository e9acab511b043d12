/*
 * Manages the link rows between a package and a title: lookup by the pair of ids, insert, and a
 * native SQL cleanup scoped to one package record number. The cleanup removes only links whose id
 * has no entry in erm.package_title_usage, so links with recorded usage survive.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.dao.PackageTitleMappingDao;
import com.taltalix.ermservice.dao.PackageTitleMappingImpl;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;

public class PackageTitleMappingDaoHibernate extends
		GenericDaoHibernate<PackageTitleMapping, Long> implements PackageTitleMappingDao {

	public PackageTitleMappingDaoHibernate() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getPersistentClass() {
		return PackageTitleMappingImpl.class;
	}
	
	@Override
	public PackageTitleMapping findByPackageIdTitleId(Long packageId, Long titleId){

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("titleId", titleId));
        crit.add(Restrictions.eq("packageId", packageId));
        // Returns null when the pair is not linked, and throws NonUniqueResultException if the
        // pair occurs twice.
        return (PackageTitleMapping)crit.uniqueResult();
    }
	
    @Override
    public int deleteAllUnusedMappings(String resourceRecordNumber)
    {
    	
    	// The PostgreSQL DELETE ... USING form joins erm.package, so only links of packages with
    	// the given record number are considered. The single positional parameter is bound at
    	// index 0.
    	SQLQuery q = getSession().createSQLQuery("DELETE FROM erm.package_title ptm USING erm.package p WHERE p.id = ptm.package_id and p.resource_record_number = ? and ptm.id not in (select package_title_id from erm.package_title_usage)");
    	q.setString(0, resourceRecordNumber);
    	return q.executeUpdate();
    }
    
    
    @Override
    public Long insertPackageTitleMapping(Long packageId, Long titleId)
    {
    	// Returns the generated id of the new link. No check for an existing pair is made here.
    	return (Long)this.getSession().save(new PackageTitleMappingImpl(packageId, titleId));
    	
    }

}
