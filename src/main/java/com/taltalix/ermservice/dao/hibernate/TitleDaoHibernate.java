/*
 * Handles title rows. It offers exact lookups by title text or id, and best-match lookups by ISSN
 * pair and title or by title, publisher and platform. It can also insert and update titles and run
 * a native SQL purge of titles absent from erm.package_title_mapping. The best-match finders add a
 * condition only for each non-empty argument and return the highest-id match. updateTitle finds
 * its target by id when one is set, otherwise through findTitleByKey, and then copies fields onto
 * the stored row.
 */
package com.taltalix.ermservice.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.dao.TitleDao;
import com.taltalix.ermservice.dao.TitleImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class TitleDaoHibernate extends GenericDaoHibernate<Title, Long> implements
		TitleDao {

    @Override
    @SuppressWarnings("rawtypes")
    public Class getPersistentClass()
    {
        return TitleImpl.class;
    }

    @Override
    public Title findByTitle(String title)
    {

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("title", title));
        // uniqueResult throws NonUniqueResultException when several titles share this text. The
        // best-match finders below take the first row of a sorted list instead.
        return (Title) crit.uniqueResult();
    }

    @Override
    public int deleteAllUnmappedTitles()
    {

		// Runs outside the session cache and returns the number of titles deleted.
		return getSession().createSQLQuery("DELETE FROM erm.title WHERE id not in (SELECT distinct title_id FROM erm.package_title_mapping)").executeUpdate();
    }

    @Override
	public Title findTitleByKey(String issn1, String issn2, String title) {
        Criteria crit = getSession().createCriteria(getPersistentClass());

        // A null or empty argument is skipped rather than matched. For example, issn1 set, issn2
        // empty and title set filters on issn1 and title only. If all three are empty there is no
        // filter at all, and the highest-id title overall is returned.
        if (issn1 != null && issn1.length() > 0)
            crit.add(Restrictions.eq("issn1", issn1));

        if (issn2 != null && issn2.length() > 0)
            crit.add(Restrictions.eq("issn2", issn2));

        if (title != null && title.length() > 0)
            crit.add(Restrictions.eq("title", title));
        
        // Descending id makes the first element the highest-id title when several qualify.
        crit.addOrder(org.hibernate.criterion.Order.desc("id"));
        
        List<Title> titleList = crit.list();
        // An empty result gives null.
        return (titleList == null || titleList.size() == 0)? null: titleList.get(0);
	}

	@Override
	public Title findTitleByTitlePublisher(String title, String publisher, String platform) {
        Criteria crit = getSession().createCriteria(getPersistentClass());

        // Uses the same skip rule as findTitleByKey: each blank argument drops its condition.
        if (publisher != null && publisher.length() > 0)
            crit.add(Restrictions.eq("publisher", publisher));

        if (platform != null && platform.length() > 0)
            crit.add(Restrictions.eq("platform", platform));

        if (title != null && title.length() > 0)
            crit.add(Restrictions.eq("title", title));
        
        crit.addOrder(org.hibernate.criterion.Order.desc("id"));
        
        List<Title> titleList = crit.list();
        return (titleList == null || titleList.size() == 0)? null: titleList.get(0);
	}
	
    @Override
	public Title findTitleById(Long Id) {
      

        Criteria crit = getSession().createCriteria(getPersistentClass()).add(Restrictions.eq("id", Id));

        return (Title) crit.uniqueResult();
        
        
	}

    
    @Override
	public boolean updateTitle(Title newTitle) {
        	
        	Title title = null;
        	
        	// A set id takes precedence over the key. An id that matches no row leads to false,
        	// even if the key would have matched.
        	if (newTitle.getId() != null)
        		title = findTitleById(newTitle.getId());
        	else
        		title = findTitleByKey(newTitle.getIssn1(), newTitle.getIssn2(), newTitle.getTitle());
                
                if (title != null) {
	                // Publisher, platform, ISBNs, DOI, proprietary id and mappings are not copied,
	                // so their stored values stay.
	                title.setAltlook(newTitle.getAltlook());
	                title.setTitle(newTitle.getTitle());
	                title.setIssn1(newTitle.getIssn1());
	                title.setIssn2(newTitle.getIssn2());
	                title.setSubject(newTitle.getSubject());
	                title.setCallNumber(newTitle.getCallNumber());
	                getSession().update(title);
	                return true;
                } else {
                	return false;
                }
                
	}

	@Override
	public Long insertTitle(Title newTitle) {

		// Copies the listed fields into a fresh TitleImpl. The argument object itself is not
		// saved, and the generated id is returned.
		return ((Long)this.getSession().save(new TitleImpl(newTitle.getTitle(),  newTitle.getPublisher(), newTitle.getPlatform(),
				newTitle.getIssn1(), newTitle.getIssn2(), newTitle.getIsbn1(), newTitle.getIsbn2(),
				newTitle.getDoi(), newTitle.getProprietaryId(), newTitle.getAltlook(), 
				newTitle.getCallNumber(), newTitle.getSubject(),
				newTitle.getResourceTitleMappings())));

    }

}
