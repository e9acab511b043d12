/*
 * Reads and writes package rows through the inherited Hibernate session, with each lookup building
 * a Criteria on PackageImpl that expects at most one match. Packages are found by id, by resource
 * record number, or by the four-part key of name, access provider, platform and publisher.
 * updatePackage and updateResourcePeriod both go through findByRecordNumber, so the record number
 * serves as their lookup key, while insertPackage creates a package without one.
 * deleteAllUnmappedPackages uses native SQL on the erm schema to drop packages that have no row in
 * erm.package_title_mapping.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.Package;
import com.taltalix.ermservice.dao.PackageDao;
import com.taltalix.ermservice.dao.PackageImpl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PackageDaoHibernate extends GenericDaoHibernate<Package, Long> implements PackageDao {

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPersistentClass() {
	// Every Criteria query below is built on this class, so all lookups target PackageImpl rows.
	return PackageImpl.class;
    }

    @Override
    public Package findById(Long packageId) {
	Criteria crit = getSession().createCriteria(getPersistentClass())
		.add(Restrictions.eq("id", packageId));
	// uniqueResult returns null when no package has the id and throws NonUniqueResultException if
	// more than one row matches.
	return (Package) crit.uniqueResult();
    }
    
    @Override
    public Package findByRecordNumber(String recordNumber) {
    	Criteria crit = getSession().createCriteria(getPersistentClass())
    		.add(Restrictions.eq("resourceRecordNumber", recordNumber));
    	return (Package) crit.uniqueResult();	
    }

    @Override
    public Package findByKey(String packageName, String accessProviderName, String platform, String publisher) {
	Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("name", packageName));
	crit.add(Restrictions.eq("accessProviderName", accessProviderName));
	crit.add(Restrictions.eq("platform", platform));
	crit.add(Restrictions.eq("publisher", publisher));
	return (Package) crit.uniqueResult();
    }

    @Override
    public int deleteAllUnmappedPackages() {
	// Native SQL skips the session cache, so Package objects already loaded can outlive their
	// deleted rows. The result is the number of rows removed.
	return getSession().createSQLQuery("DELETE FROM erm.package WHERE id not in (SELECT distinct package_id FROM erm.package_title_mapping)").executeUpdate();
    }
    
    @Override
    public void updateResourcePeriod (String recordNumber, String resourcePeriod) {
    	
    	Package res = findByRecordNumber(recordNumber);
    	// An unknown record number is ignored: nothing is created and no error is raised.
    	if (res != null) {
    		res.setResourcePeriod(resourcePeriod);
    		getSession().saveOrUpdate(res);
    	}
    	
    }

    @Override
    public void updatePackage(Package resource) {
	
	// Update the resource (if found), or create a brand-new resource
	Package updres = findByRecordNumber(resource.getResourceRecordNumber());
	
	// No stored package has this record number, so a new PackageImpl is built from the incoming
	// values, titles included.
	if (updres == null) {
		updres = new PackageImpl(resource.getResourceRecordNumber(), resource.getName(), 
						resource.getResourcePeriod(), resource.getAffiliation(), 
						resource.getAccessProviderName(), resource.getPlatform(), 
						resource.getPublisher(), null, resource.getTitles());
	}
	else {

		// Only these six fields are copied onto the stored entity. Its titles and record number
		// stay as stored.
		updres.setAccessProviderName(resource.getAccessProviderName());
		updres.setAffiliation(resource.getAffiliation());
		updres.setPlatform(resource.getPlatform());
		updres.setPublisher(resource.getPublisher());
		updres.setName(resource.getName());
		updres.setResourcePeriod(resource.getResourcePeriod());
	
	}
	
	// saveOrUpdate inserts the new instance or reattaches the found one. The SQL runs when the
	// session flushes.
	getSession().saveOrUpdate(updres);
	
    }

    @Override
    public Long insertPackage(String name, String accessProviderName, String platform, String publisher) {
	// Record number, resource period, affiliation and titles are left null. The Long returned is
	// the identifier generated by Session.save.
	return (Long) this.getSession().save(new PackageImpl(null, name, null, null, accessProviderName, platform, publisher, null, null));
    }

}
